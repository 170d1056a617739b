/*
 * Field access whose target is always an implicit this and which carries a kind used only for
 * printing.
 */
package polyglot.ext.newage.ast;

import polyglot.ast.Special;
import polyglot.ext.jl.ast.Field_c;
import polyglot.ext.jl.ast.Special_c;
import polyglot.util.CodeWriter;
import polyglot.util.Position;
import polyglot.visit.Translator;

public class L_Field_c extends Field_c implements L_Field {
    protected L_Field.Kind kind;
    
    public L_Field.Kind kind() {
	return kind;
    }

    public L_Field_c(Position pos, L_Field.Kind kind, String name) {
	// The target is built as a this node with no qualifier.
	super(pos, new Special_c(pos, Special.THIS, null), name);
	this.kind = kind;
    }

    public String toString() {
	// LOCAL prints as "::name"; any other kind prints as target->name.
	if (kind == L_Field.LOCAL)
	    return "::" + name;
	else
	    return target + "->" + name;
    }
    
    public void translate(CodeWriter w, Translator tr) {
	// Writes only the bare name, whatever the kind or target.
	w.write(name);
    }
}
