package polyglot.ext.newage.ast;

import polyglot.ast.Receiver;
import polyglot.ast.Stmt;
import polyglot.ext.newage.util.NewAgeConstant;

/** 
 * Express the disconnect of a connector from its other end. 
 */
public interface L_Disconnect extends Stmt, NewAgeConstant {
  /**
   * The connector expression to disconnect.
   */
  public Receiver target();
}
