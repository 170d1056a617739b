package polyglot.ext.newage.ast;

import java.util.List;

import polyglot.ast.Block;
import polyglot.ast.Formal;
import polyglot.ast.Node;
import polyglot.ast.Term;
import polyglot.ext.jl.ast.Stmt_c;
import polyglot.ext.newage.types.L_FacadeType;
import polyglot.types.Context;
import polyglot.types.Type;
import polyglot.util.CodeWriter;
import polyglot.util.Position;
import polyglot.visit.CFGBuilder;
import polyglot.visit.FlowGraph;
import polyglot.visit.NodeVisitor;
import polyglot.visit.Translator;

/** This class implements the L_Forall interface. */
public class L_Forall_c extends Stmt_c implements L_Forall {
    protected Formal formal;
    protected Block body;

    public L_Forall_c(Position pos, Formal formal, Block body) {
	super(pos);
	this.formal = formal;
	this.body = body;
    }

    public Type itrType() {
	return formal.declType();
    }

    public Formal formal() {
	return formal;
    }

    public L_Forall formal(Formal formal) {
	L_Forall_c n = (L_Forall_c) copy();
	n.formal = formal;
	return n;
    }

    public Block body() {
	return body;
    }

    public L_Forall body(Block body) {
	L_Forall_c n = (L_Forall_c) copy();
	n.body = body;
	return n;
    }

    /**
     * Returns this unchanged when neither child changed by identity, so unchanged subtrees are not
     * copied.
     */
    protected L_Forall_c reconstruct(Formal formal, Block body) {
	if (formal != this.formal || body != this.body) {
	    L_Forall_c n = (L_Forall_c) copy();
	    n.formal = formal;
	    n.body = body;
	    return n;
	}

	return this;
    }

    public Node visitChildren(NodeVisitor v) {
	Formal formal = (Formal) visitChild(this.formal, v);
	Block body = (Block) visitChild(this.body, v);
	return reconstruct(formal, body);
    }

    public Context enterScope(Context c) {
	// A new block scope keeps the iterated formal local to the loop.
	return c.pushBlock();
    }

    public String toString() {
	return "forall (" + formal + ") " + body;
    }

    public void translate(CodeWriter w, Translator tr) {
	w.begin(0);
	// A null body emits nothing at all.
	if (body != null) {
	    w.write("{");
	    w.newline(0);
	    // The loop's own locals carry the formal's name, so a nested forall declares other ones.
	    String i = "i__" + formal.name(), si = "si__" + formal.name();
	    w.write("java.util.Iterator " + i + ";");
	    w.newline(0);
	    w.write("for(" + i + " = store.iterator(); " + i + ".hasNext();) {");
	    w.newline(0);
	    w.write("StoreItem " + si + " = (StoreItem) " + i + ".next();");
	    w.newline(0);
	    // The formal's declared type must be an L_FacadeType, or the cast fails. Store entries are
	    // matched by facade name, and each match binds the formal to that entry's handle before
	    // the body runs.
	    w.write("if ( " + si + ".facade_name.equals(\""
		    + ((L_FacadeType) formal.declType()).name() + "\")) {");
	    w.write("SYS_I " + formal.name() + "= " + si + ".handle;");
	    printSubStmt(body, w, tr);
	    w.write("}}}");
	}
	w.end();
    }

  public Term entry() {
      return formal.entry();
  }

  public List acceptCFG(CFGBuilder v, List succs) {
      // The formal binds each matching entry in turn: from it flow goes into the body, or to this
      // node once no entry is left, and from the body back to the formal. succs are returned
      // unchanged.
      v.visitCFG(formal, FlowGraph.EDGE_KEY_OTHER, body.entry(), FlowGraph.EDGE_KEY_OTHER, this);
      v.visitCFG(body, formal.entry());
      return succs;
  }

}
