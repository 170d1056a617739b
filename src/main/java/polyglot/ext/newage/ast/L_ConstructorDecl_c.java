package polyglot.ext.newage.ast;

import java.util.Iterator;
import java.util.List;

import polyglot.ast.Block;
import polyglot.ast.Formal;
import polyglot.ext.jl.ast.ConstructorDecl_c;
import polyglot.ext.newage.types.NewAgeTypeSystem;
import polyglot.types.Flags;
import polyglot.util.CodeWriter;
import polyglot.util.Position;
import polyglot.visit.Translator;

/**
 * A constructor of a classage. It is written as a public Java constructor whose formal types are
 * widened through topType and which declares NewAgeException, like the other classage members.
 */
public class L_ConstructorDecl_c extends ConstructorDecl_c implements L_ConstructorDecl {

    public L_ConstructorDecl_c(Position pos, String name, List formals, List throwTypes, Block body) {
	// No flags are stored because translate always writes public itself.
	super(pos, Flags.NONE, name, formals, throwTypes, body);
    }

    public void translate(CodeWriter w, Translator tr) {
	NewAgeTypeSystem ts = (NewAgeTypeSystem) tr.typeSystem();
	w.begin(0);
	w.write("public " + name + "(");
	w.begin(0);
	for (Iterator i = formals.iterator(); i.hasNext(); ) {
	    Formal f = (Formal) i.next();
	    // Each formal is written with its widened topType, not with its declared type.
	    w.write(ts.topType(f.declType()).toString() + " " + f.name());
	    if (i.hasNext()) {
		w.write(",");
		w.allowBreak(0, " ");
	    }
	}
	w.end();
	// The body block is printed as the constructor body itself, so a leading this(...) call
	// stays the first statement.
	w.write(") throws NewAgeException ");
	w.end();
	print(body, w, tr);
    }
}
