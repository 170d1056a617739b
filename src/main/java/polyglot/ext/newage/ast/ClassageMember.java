/*
 * Marks AST terms that may appear as members of a classage.
 */
package polyglot.ext.newage.ast;

import polyglot.ast.ClassMember;
import polyglot.ast.Term;

public interface ClassageMember extends Term, ClassMember {

}
