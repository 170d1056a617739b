/*
 * Marks the node types allowed in a facade's member list; it adds nothing to Term.
 */
package polyglot.ext.newage.ast;

import polyglot.ast.Term;

public interface L_FacadeMember extends Term {
}
