/*
 * Holds the classage type node and the argument expressions of a create. visitChildren rebuilds
 * the node from its visited children, and translate prints it as a Java instance creation. For
 * control-flow analysis the node is one term that adds no edges of its own.
 */
package polyglot.ext.newage.ast;

import java.util.Iterator;
import java.util.List;

import polyglot.ast.Expr;
import polyglot.ast.Node;
import polyglot.ast.Precedence;
import polyglot.ast.Term;
import polyglot.ast.TypeNode;
import polyglot.ext.jl.ast.Expr_c;
import polyglot.ext.newage.types.ParsedClassageType;
import polyglot.util.CodeWriter;
import polyglot.util.Position;
import polyglot.util.TypedList;
import polyglot.visit.CFGBuilder;
import polyglot.visit.NodeVisitor;
import polyglot.visit.Translator;

/**
 * The create expression: makes an objectage of a classage, translated to a Java instance creation
 * of the classage's generated class.
 */
public class L_Create_c extends Expr_c implements L_Create {
    protected TypeNode tn;
    protected List arguments;

    public L_Create_c(Position pos, TypeNode tn, List arguments) {
	super(pos);
	this.tn = tn;
	// copyAndCheck copies the list and checks that each element is an Expr.
	this.arguments = TypedList.copyAndCheck(arguments, Expr.class, true);
    }

    public TypeNode tn() {
	return tn;
    }

    public List arguments() {
	return arguments;
    }

    /**
     * Visits tn first and then the arguments in order. It always returns a copy, so the node being
     * visited is never changed.
     */
    public Node visitChildren(NodeVisitor v) {
	TypeNode tn = (TypeNode) visitChild(this.tn, v);
	List arguments = visitList(this.arguments, v);
	L_Create_c n = (L_Create_c) copy();
	n.tn = tn;
	n.arguments = TypedList.copyAndCheck(arguments, Expr.class, true);
	return n;
    }

    public Precedence precedence() {
	return Precedence.LITERAL;
    }

    public String toString() {
	return "create " + tn + "(...)";
    }

    public void translate(CodeWriter w, Translator tr) {
	// tn.type() must already be a ParsedClassageType here, or the cast throws. For example, create
	// Counter(1, 2) prints as new Counter(1, 2).
	w.write("new " + ((ParsedClassageType) tn.type()).name() + "(");
	w.begin(0);
	for (Iterator i = arguments.iterator(); i.hasNext(); ) {
	    print((Expr) i.next(), w, tr);
	    if (i.hasNext()) {
		w.write(",");
		w.allowBreak(0, " ");
	    }
	}
	w.end();
	w.write(")");
    }

    /**
     * The successors are returned unchanged, and entry() is this node itself, so the arguments get
     * no flow edges from here.
     */
    public List acceptCFG(CFGBuilder v, List succs) {
	return succs;
    }

    public Term entry() {
	return this;
    }
}
