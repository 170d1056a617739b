/*
 * Expression node that joins a target with two named connectors, cfrom from the current classage
 * and cto from the target. translate writes an anonymous SYS_AUXCONNECT object whose invoke__
 * creates both connector ends, links each end to the other with other_, and returns the first.
 * When cfrom's facade is a singleton, that first end is also stored in a field. The object is
 * invoked at once on the printed target, so the whole connect stays one Java expression. The
 * setters and visitChildren return changed copies.
 */
package polyglot.ext.newage.ast;

import java.util.List;

import polyglot.ast.Expr;
import polyglot.ast.Node;
import polyglot.ast.Precedence;
import polyglot.ast.Receiver;
import polyglot.ast.Term;
import polyglot.ext.jl.ast.Expr_c;
import polyglot.ext.newage.types.L_FacadeType;
import polyglot.ext.newage.types.NewAgeContext;
import polyglot.ext.newage.types.NewAgeTypeSystem;
import polyglot.ext.newage.types.ParsedClassageType;
import polyglot.ext.newage.util.InterfaceRepository;
import polyglot.ext.newage.util.NewAgeUtil;
import polyglot.ext.newage.visit.NewAgeTranslator;
import polyglot.util.CodeWriter;
import polyglot.util.Position;
import polyglot.visit.CFGBuilder;
import polyglot.visit.NodeVisitor;
import polyglot.visit.Translator;

/** 
 * Express the connect of a distributed object with some connector. 
 */
public class L_Connect_c extends Expr_c implements L_Connect {
  protected Receiver target;
  protected String cfrom;
  protected String cto;
  protected String auxmtdName;
  
  public L_Connect_c(Position pos, Receiver target, String cfrom, String cto) {
    super(pos);
    // Keeps a copy of the given receiver node rather than the node itself.
    this.target = (Receiver)target.copy(); 
    this.cfrom = cfrom;
    this.cto = cto;
  }
	
  public Receiver target() { return target; }
	public String cfrom() { return cfrom; }
	public String cto() { return cto; }
	public L_Connect cfrom(String cfrom) {
		L_Connect_c n = (L_Connect_c) copy();
		n.cfrom = cfrom;
		return n;
	}
		
	
	public L_Connect auxmtdName(String auxmtdName) {
		L_Connect_c n = (L_Connect_c) copy();
		n.auxmtdName = auxmtdName;
    return n;
  }
	
  /**
   * Only the target is a child; cfrom, cto and auxmtdName carry over unchanged in the copy.
   */
  public Node visitChildren(NodeVisitor v) {
    Receiver target = (Receiver) this.visitChild(this.target, v);
    L_Connect_c n = (L_Connect_c) copy();
    n.target = target;
    return n;
  }

  public Precedence precedence() {
    return Precedence.LITERAL;
  }
  
  public String toString() {
    return "connect " + target + " " + "with" + " " + cfrom + " "
                                       + "->" + " " + cto;
  }
  
  public void translate(CodeWriter w, Translator tr) {
    NewAgeTranslator ntr = (NewAgeTranslator) tr;
    NewAgeTypeSystem ts = (NewAgeTypeSystem) ntr.typeSystem();
    InterfaceRepository ir = ts.infRepository();
    NewAgeContext c = (NewAgeContext) ntr.context();
    // cfrom must name a connector facade of the current class, which must be a ParsedClassageType;
    // the result is used only for the singleton test below.
    L_FacadeType cifrom = ((ParsedClassageType)c.currentClass()).connectorNamed(cfrom);
    
    w.write("(new SYS_AUXCONNECT () {");    w.newline(0);
    w.begin(2);                             
    w.write("public SYS_I invoke__ (SYS_CLASSAGE v_) throws NewAgeException {");
                                            w.newline(0);
    w.write("SYS_I x_ = newConnector_" + cfrom + "();");
                                            w.newline(0);
    // For cto "out" the call is newConnector_out() on v_, with v_ cast to the interface name the
    // repository gives for that method name.
    String connectorName = "newConnector_" + cto;
    String infn = ir.getNameNoArg(connectorName);
    w.write("SYS_I y_ = ((" + infn + ")v_)");
    w.write("." + connectorName + "();");   w.newline(0);
    w.write("x_.other_(y_);");              w.newline(0);
    w.write("y_.other_(x_);");              w.newline(0);
    
    // Singleton connectors are also stored in the field named by NewAgeUtil.nameSingleField, the
    // same naming L_Call_c uses to read static-linker fields.
    if (cifrom.isSingleton()) {
    	w.write(NewAgeUtil.nameSingleField(cfrom) + " = x_;");
    }

    w.newline();
    w.write("return x_;");                  w.end(); 
                                            w.newline(0);
    w.write("}");
    // Closing the anonymous class and calling invoke__ on the target turns the block into one
    // expression whose value is x_.
    w.write(" }).invoke__(");
    print((Expr)target, w, tr);
   	w.write(")");
  }

  /**
   * No edges are added to the flow graph; the node is its own entry.
   */
  public List acceptCFG(CFGBuilder v, List succs) {
  	return succs;
  }
  
  public Term entry() {
  	return this;
  }
}
