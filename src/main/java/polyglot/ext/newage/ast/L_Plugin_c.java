package polyglot.ext.newage.ast;

import java.util.List;

import polyglot.ast.Node;
import polyglot.ast.Precedence;
import polyglot.ast.Term;
import polyglot.ast.TypeNode;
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
 * A <code>Plugin</code> represents a new age "plugin" expression. It is
 * translated into an anonymous <code>SYS_AUXPLUG</code> instance whose
 * <code>invoke__</code> method creates a new instance of the target
 * classage, connects both sides and returns the local side.
 */
public class L_Plugin_c extends Expr_c implements L_Plugin
{
    protected TypeNode target;
    protected String cfrom;
    protected String cto;
    protected String auxmtdName;
   
    public L_Plugin_c(Position pos, TypeNode target, String cfrom, String cto) {
        super(pos);
        // The target is copied so that this node does not share the caller's type node.
        this.target = (TypeNode) target.copy();
        this.cfrom = cfrom;
        this.cto = cto;
    }
    
    public TypeNode target() {
        return this.target;
    }
    
    public String cfrom() {
        return this.cfrom;
    }
    
    public String cto() {
        return this.cto;
    }
   
    public L_Plugin cfrom(String cfrom) {
    	L_Plugin_c n = (L_Plugin_c) copy();
        n.cfrom = cfrom;
        
        return n;
    }    
    

    public L_Plugin auxmtdName(String name) {
    	L_Plugin_c n = (L_Plugin_c) copy();
        n.auxmtdName = name;
        
        return n;
    }    

    /*---------------------------------------------------------------*/
    
    public Node visitChildren(NodeVisitor v) {
        TypeNode target = (TypeNode) visitChild(this.target, v);
        
        L_Plugin_c n = (L_Plugin_c) copy();
        n.target = target;
        return n;
    }

    /*---------------------------------------------------------------*/

    public Precedence precedence() { 
        return Precedence.LITERAL; 
    }

	public String toString() {
	    return "plugin " + this.target + " " + "with" + " " + 
               this.cfrom + " " + "->" + " " + this.cto;
	}

	/*---------------------------------------------------------------*/

	public void translate(CodeWriter w, Translator tr) {
	    NewAgeTranslator ntr = (NewAgeTranslator) tr;
	    NewAgeTypeSystem ts = (NewAgeTypeSystem) ntr.typeSystem();
	    InterfaceRepository ir = ts.infRepository();

	    NewAgeContext c = (NewAgeContext) ntr.context();
	    // The cfrom name must refer to a DLinker of the current classage; its singleton flag
	    // decides whether the singleton field is set below.
	    L_FacadeType cifrom = ((ParsedClassageType) c.currentClass())
	                          .dLinkerNamed(cfrom);
	
	// Stage 1: Create the anonymous body of the Java inner class extending
	// SYS_AUXPLUG with its invoke__ methods inplementation (the body 
	// of the builtin plug method).                         
	    w.write("(new SYS_AUXPLUG () {"); w.newline(0);
	    w.begin(2);
        w.write("public SYS_I invoke__ () throws NewAgeException {");
	    w.newline(0);
	    
	    // x_ is the local side, made by the generated newPlugger_ method named after cfrom.
	    w.write("SYS_I x_ = " + "newPlugger_" + cfrom + "();");
	    w.newline(0);
	    
        String targetT = ((ParsedClassageType) this.target.type()).name();
	    w.write("SYS_CLASSAGE v_ = new " + targetT + "();");
	    w.newline(0);
	    
	    String str = "newMixer_" + this.cto;
	    // The cast interface is looked up by the no-argument mixer name, so the cto side must be
	    // reachable as "newMixer_" plus cto.
	    String infn = ir.getNameNoArg(str);
	    w.write("SYS_I y_ = ((" + infn + ")v_)");
	    w.write("." + str + "()" + ";");
	    w.newline(0);

	    // Both sides are linked to each other, so later calls through other_ work in either
	    // direction.
	    w.write("x_.other_(y_);");
	    w.newline(0);
	    w.write("y_.other_(x_);");
	    w.newline(0);
	    	    
	    // set the field referencing the first side local path 
	    if(cifrom.isSingleton()) {
	        // Only singleton facades keep their live side in a field; non-singletons rely solely
	        // on the returned value.
	        w.write(NewAgeUtil.nameSingleField(cfrom)+" = x_;");
	    }
	    
	    w.newline();
	    w.write("return x_;");
	    w.end();
	    w.newline(0);
        w.write("}");
	    
	// Stage 2: Coplete the plug expression with the method invocation that 
	// issues the builtin subplug method call
        w.write(" }).invoke__()");
	}
	
	/*---------------------------------------------------------------*/
	
    public List acceptCFG(CFGBuilder v, List succs) {
        // No control flow is modelled inside the expression; it passes straight to its successors.
        return succs;
    }

    public Term entry() {
        return this;
    }
}
