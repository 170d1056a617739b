/*
 * Read access to a creation expression's type node and argument list, with no setters declared.
 */
package polyglot.ext.newage.ast;

import java.util.List;

import polyglot.ast.Expr;
import polyglot.ast.TypeNode;
import polyglot.ext.newage.util.NewAgeConstant;

/** 
 * This expression creates a distributed object. 
 */
public interface L_Create extends Expr, NewAgeConstant {
  public TypeNode tn();
  public List    arguments();
}
