/*
 * Field declaration that adds a LOCAL or CONNECTOR kind to the Java field declaration; the kind
 * changes only how the node prints and not the Java it emits.
 */
package polyglot.ext.newage.ast;

import polyglot.ast.Expr;
import polyglot.ast.TypeNode;
import polyglot.ext.jl.ast.FieldDecl_c;
import polyglot.types.Flags;
import polyglot.util.CodeWriter;
import polyglot.util.Position;
import polyglot.visit.Translator;

/** Represents local and connector field declarations. */
public class L_FieldDecl_c extends FieldDecl_c implements L_FieldDecl {
    /** The kind of field declared: local or connector. */
    protected L_FieldDecl.Kind kind;

    public L_FieldDecl.Kind kind() { return kind; }

    public L_FieldDecl kind(L_FieldDecl.Kind kind) {
	L_FieldDecl_c n = (L_FieldDecl_c) copy();
	n.kind = kind;
	return n;
    }

    public L_FieldDecl_c(Position pos, L_FieldDecl.Kind kind, TypeNode type,
			 String name, Expr init) {
	// Declarations of either kind get no modifier flags.
	super(pos, Flags.NONE, type, name, init);
	this.kind = kind;
    }

    public String toString() {
	String s = "";
	// Connector fields print with a "state " prefix; local fields print as the superclass prints
	// them.
	if (kind == L_FieldDecl.CONNECTOR)
	    s = "state ";
	return s + super.toString();
    }

    public void translate(CodeWriter w, Translator tr) {
	// Emits the plain Java declaration, so the kind leaves no trace in the output.
	super.prettyPrint(w, tr);
    }
}
