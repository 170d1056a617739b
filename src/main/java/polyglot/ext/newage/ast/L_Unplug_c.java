package polyglot.ext.newage.ast;

import java.util.List;

import polyglot.ast.Expr;
import polyglot.ast.Node;
import polyglot.ast.Precedence;
import polyglot.ast.Receiver;
import polyglot.ast.Term;
import polyglot.ext.jl.ast.Stmt_c;
import polyglot.ext.newage.visit.NewAgeTranslator;
import polyglot.util.CodeWriter;
import polyglot.util.Position;
import polyglot.visit.CFGBuilder;
import polyglot.visit.NodeVisitor;
import polyglot.visit.Translator;

/**
 * A <code>Unplug</code> represents a new age "unplug" statement, which 
 * dissolves the connection among two classages. The original dimension 
 * of the open-closed axis is restored removing the topographical relation 
 * between the two classage instances. 
 * Attention: <code>unplug</code> <i>does not execute the disconnection 
 * methods</i> <code>clOut()</code> and <code>clIn()</code>.
 */

public class L_Unplug_c extends Stmt_c implements L_Unplug
{
    protected Receiver target;
    
    public L_Unplug_c(Position pos, Receiver target) {
        super(pos);
        // The receiver is copied so the node holds its own instance.
        this.target = (Receiver) target.copy();
    }

    public Receiver target() {
        return this.target;
    }

    /*---------------------------------------------------------------*/
    
     public Node visitChildren(NodeVisitor v) {
    	Receiver target = (Receiver) visitChild(this.target, v);
        
        L_Unplug_c n = (L_Unplug_c) copy();
        n.target = target;
        return n;
    
    }

    /*---------------------------------------------------------------*/

	public Precedence precedence() {
		return Precedence.LITERAL;
	}
	
	public String toString() {
		return "unplug";
	}


    public void translate(CodeWriter w, Translator tr) {
        NewAgeTranslator ntr = (NewAgeTranslator) tr;
        
        w.write("{"); w.newline(0);
        // The receiver is cast to Expr for printing, so the target must be an expression.
        w.write("SYS_I x__ = "); print((Expr)target, w, ntr);
        w.write(";");
        w.newline(0);
        // The partner is read before either side is removed, because selfRemove may clear the
        // link.
        w.write("SYS_I y__ = x__.other_();");
        w.newline(0);
        // Both sides remove themselves; clOut and clIn are not called.
        w.write("x__.selfRemove();");
        w.write("y__.selfRemove();");
        w.newline();
        w.write("}");
    }
    
    public List acceptCFG(CFGBuilder v, List succs) {
        return succs;
    }

    public Term entry() {
        return this;
    }
}
