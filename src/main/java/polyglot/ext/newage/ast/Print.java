/*
 * Statement node type for print, also inheriting NewAgeConstant's members.
 */
package polyglot.ext.newage.ast;

import polyglot.ast.Stmt;
import polyglot.ext.newage.util.NewAgeConstant;

public interface Print extends Stmt, NewAgeConstant {
    
}
