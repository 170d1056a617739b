/*
 * Statement node holding the connector expression to disconnect. translate writes a Java block
 * that evaluates the target once into x__, fetches its other end with other_(), and calls
 * selfRemove on both ends, x__ first.
 */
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
 * Express the disconnect of a connector from its other end. 
 */
public class L_Disconnect_c extends Stmt_c implements L_Disconnect {
  protected Receiver target;
  
  public L_Disconnect_c(Position pos, Receiver target) {
    super(pos);
    // Stores a copy of the receiver node, not the node given.
    this.target = (Receiver)target.copy(); 
  }
	
  public Receiver target() { return target; }
	
  public Node visitChildren(NodeVisitor v) {
    Receiver target = (Receiver) this.visitChild(this.target, v);
    L_Disconnect_c n = (L_Disconnect_c) copy();
    n.target = target;
    return n;
  }

  public Precedence precedence() {
    return Precedence.LITERAL;
  }
  
  public String toString() {
    // The target is not included in this text.
    return "disconnect ";
  }
  
  public void translate(CodeWriter w, Translator tr) {
    NewAgeTranslator ntr = (NewAgeTranslator) tr;
    
    w.write("{"); w.newline(0);
    // Binding the target to x__ keeps it from being evaluated a second time when both ends are
    // removed.
    w.write("SYS_I x__ = "); print((Expr)target, w, ntr); w.write(";");
    w.newline(0);
    w.write("SYS_I y__ = x__.other_();"); w.newline(0);
    w.write("x__.selfRemove();");
    w.write("y__.selfRemove();");
    w.newline();
    w.write("}");
  }

  /**
   * Adds no flow-graph edges; entry is the node itself.
   */
  public List acceptCFG(CFGBuilder v, List succs) {
  	return succs;
  }
  
  public Term entry() {
  	return this;
  }
}
