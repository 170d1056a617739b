/*
 * Constructor declaration that can also be held as a classage member; it adds no methods.
 */
package polyglot.ext.newage.ast;

import polyglot.ast.ConstructorDecl;
import polyglot.ext.newage.util.NewAgeConstant;

public interface L_ConstructorDecl extends ConstructorDecl, ClassageMember, NewAgeConstant {
}
