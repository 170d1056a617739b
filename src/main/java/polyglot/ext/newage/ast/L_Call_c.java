/*
 * Method-call node that adds a call kind to the base call and uses it both for display and for
 * Java output. toString writes a prefix chosen by kind, then at most three arguments. translate
 * prints local, passive and constructor kinds as a plain call, with a semicolon after the
 * constructor kinds. Any other kind has its target type cast to L_FacadeType and an interface name
 * looked up in the type system's repository. SLINKER, DLINKER and CONNECTOR then print a cast
 * receiver before the call.
 */
package polyglot.ext.newage.ast;

import java.util.Iterator;
import java.util.List;

import polyglot.ast.Expr;
import polyglot.ast.Receiver;
import polyglot.ext.jl.ast.Call_c;
import polyglot.ext.newage.types.L_FacadeType;
import polyglot.ext.newage.types.NewAgeTypeSystem;
import polyglot.ext.newage.util.NewAgeUtil;
import polyglot.util.CodeWriter;
import polyglot.util.Position;
import polyglot.visit.Translator;

public class L_Call_c extends Call_c implements L_Call {
  protected L_Call.Kind kind;

  public L_Call.Kind kind() { return kind; }

  public L_Call_c(Position pos, L_Call.Kind kind, 
      Receiver target, String name, List arguments) {
    super(pos, target, name, arguments);
    this.kind = kind;
  }
  
  public String toString() {
    String s = "";
    
    if (kind == LOCAL)
      s = "::" + name + "(";
    else if (kind == SLINKER)
      s = target + "::" + name + "(";
    else if (kind == DLINKER)
      s = target + ".." + name + "(";
    else if (kind == CONNECTOR)
      s = target + "->" + name + "(";
    else if (kind == CONSTRUCTOR_THIS)
      s = name + "(";
    else if (kind == CONSTRUCTOR_MEM)
      s = name + "(";
   
    int count = 0;
    for (Iterator i = this.arguments.iterator(); i.hasNext(); ) {
      // count is tested before it is incremented, so the first three arguments print and a fourth
      // brings the ellipsis: f(a, b, c, d) of kind CONSTRUCTOR_THIS gives "f(a, b, c, ...)".
      if(count++ > 2) { // only show 3 arguments
        s += "...";
        break;
      }
      Expr n = (Expr) i.next();
      s += n;
      if (i.hasNext()) {
        s += ", ";
      }
    }
    s += ")";
    return s;   
  }

  public void translate(CodeWriter w, Translator tr) {
  	NewAgeTypeSystem ts = (NewAgeTypeSystem)tr.typeSystem();
  	if (kind == LOCAL || kind == PASSIVE)
      printCall(w, tr, name);
    else if (kind == CONSTRUCTOR_THIS || kind == CONSTRUCTOR_MEM) {
      printCall(w, tr, name);
      w.write(";");
    }
  	else {
  		// For these kinds the target's type must be an L_FacadeType; any other type fails this
  		// cast with a ClassCastException.
  		L_FacadeType ft = (L_FacadeType)target.type();
      String infname = ts.infRepository().getName(
  			                 methodInstance().name(name), true);
  		
  		if (kind == SLINKER) {
  			// Static linkers reach the facade through a field named from the facade type's name; a
  			// facade of connector kind is wrapped in identityIfExists first.
  			String fieldn = NewAgeUtil.nameSingleField(ft.name());
  			
  			if (ft.kind() == L_FacadeType.CONNECTOR) 
  	      w.write("((" + infname + ")identityIfExists(" + fieldn + ")).");
  	    else
  	      w.write("((" + infname + ")" + fieldn + ").");
  			printCall(w, tr, name);
  		}
  		else if (kind == DLINKER || kind == CONNECTOR) {
  			w.write("((" + infname + ")(");
  			w.write("identityIfExists(");
  			printSubExpr((Expr)target, w, tr);
  			w.write("))).");
  			printCall(w, tr, name);
  		}

  	}
  }
  
  private void printCall(CodeWriter w, Translator tr, String fn) {
    w.write(fn + "(");
    // The begin/end block lets the writer break the argument list after any comma at indentation
    // 0; no break is offered before the first argument.
    w.begin(0);
    for (Iterator i = this.arguments.iterator(); i.hasNext(); ) {
      Expr e = (Expr) i.next();
      print(e, w, tr);
      if (i.hasNext()) {
        w.write(",");
        w.allowBreak(0, " ");
      }
    }
    w.end();
    w.write(")");
  }
}
