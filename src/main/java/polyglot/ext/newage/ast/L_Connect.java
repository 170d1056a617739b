package polyglot.ext.newage.ast;

import polyglot.ast.Expr;
import polyglot.ast.Receiver;
import polyglot.ext.newage.util.NewAgeConstant;

/** 
 * Express the connect of a distributed object with some connector. 
 */
public interface L_Connect extends Expr, NewAgeConstant {
  /**
   * Connects a target object, naming the local connector and the target's connector.
   */
  public Receiver target();
  public String cfrom();
  public String cto();
  
  /**
   * Both setters return a changed copy.
   */
  public L_Connect auxmtdName(String auxmtdName);
	public L_Connect cfrom(String cfrom);
}
