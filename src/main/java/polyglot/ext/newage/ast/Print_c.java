/*
 * Statement node that prints one expression: translation emits a System.out.println call around
 * it, and control flow runs through the expression before reaching the statement.
 */
package polyglot.ext.newage.ast;

import java.util.List;

import polyglot.ast.Expr;
import polyglot.ast.Node;
import polyglot.ast.Precedence;
import polyglot.ast.Term;
import polyglot.ext.jl.ast.Stmt_c;
import polyglot.ext.newage.visit.NewAgeTranslator;
import polyglot.util.CodeWriter;
import polyglot.util.Position;
import polyglot.visit.CFGBuilder;
import polyglot.visit.NodeVisitor;
import polyglot.visit.Translator;

public class Print_c extends Stmt_c implements Print {
    
    protected Expr expr;

    public Print_c(Position position, Expr expr) {
	super(position);
	// The node keeps its own copy of the expression rather than the caller's instance.
	this.expr = (Expr) expr.copy();
    }
    
    public Node visitChildren(NodeVisitor v) {
	Expr expr = (Expr) visitChild(this.expr, v);
	// The statement is copied before the visited child is set, so the original node is left
	// unchanged; for an expression x, translate writes java.lang.System.out.println(x);
	Print_c n = (Print_c) copy();
	n.expr = expr;
	return n;
    }
    
    public Precedence precedence() {
	return Precedence.LITERAL;
    }

    public String toString() {
	return "print";
    }
    
    public void translate(CodeWriter w, Translator tr) {
	// Throws ClassCastException unless the translator is a NewAgeTranslator.
	NewAgeTranslator ntr = (NewAgeTranslator) tr;
	w.write("java.lang.System.out.println(");
	print(expr, w, ntr);
	w.write(");");
    }
    
    /**
     * Flow goes through the printed expression and then to this statement; the successors come
     * back unchanged.
     */
    public List acceptCFG(CFGBuilder v, List succs) {
	v.visitCFG(expr, this);
	return succs;
    }
    
    /**
     * The expression runs first, so flow enters the statement at the expression's entry.
     */
    public Term entry() {
	return expr.entry();
    }
}
