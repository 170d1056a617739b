/*
 * Represents a method declared inside a classage and prints it as Java source. Each declaration
 * has a kind (IMPORT, EXPORT, MAIN or another kind) and four flags that control how an import
 * method's body is generated. translate writes the signature using the top types of the return and
 * parameter types, renames import and export methods through NewAgeUtil, and adds throws
 * NewAgeException. For IMPORT methods it ignores the parsed body and has printImportBody build one
 * that forwards the call, either to this or to the object returned by other_(). The flag setters
 * return copies, so the node that reaches translate must be the one that has the flags set.
 */
package polyglot.ext.newage.ast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import polyglot.ast.Block;
import polyglot.ast.Formal;
import polyglot.ast.Node;
import polyglot.ast.TypeNode;
import polyglot.ext.jl.ast.MethodDecl_c;
import polyglot.ext.newage.types.NewAgeTypeSystem;
import polyglot.ext.newage.util.InterfaceRepository;
import polyglot.ext.newage.util.NewAgeUtil;
import polyglot.types.Flags;
import polyglot.types.MethodInstance;
import polyglot.types.SemanticException;
import polyglot.types.Type;
import polyglot.types.TypeSystem;
import polyglot.util.CodeWriter;
import polyglot.util.Position;
import polyglot.visit.AmbiguityRemover;
import polyglot.visit.Translator;

/**
 * A <code>MethodDecl</code> is an immutable representation of the declaration
 * of a method.  It contains a return type, method name, formal arguments,
 * a list of exception types which may be thrown, and a body.
 */
public class L_MethodDecl_c extends MethodDecl_c implements L_MethodDecl
{
    /**
     * Decides how the name is rewritten and whether the body is generated; the constructor also
     * uses it to make IMPORT methods abstract.
     */
    protected L_MethodDecl.Kind kind; 
    /**
     * When false, a generated import body always forwards to other_() and the other flags are not
     * consulted.
     */
    protected boolean isInSingleton = false;
    /**
     * Read only together with isInsideSLinker or isInsideDLinker, and only when isInSingleton is
     * true.
     */
    protected boolean isOverridden = false;
    protected boolean isInsideSLinker = false;
    protected boolean isInsideDLinker = false;
    
    public L_MethodDecl_c(Position pos, L_MethodDecl.Kind kind, 
                          TypeNode returnType, String name, List formals, 
                          List throwTypes, Block body) 
    {
        // Flags always start as Flags.NONE; no modifiers are passed through to the base
        // declaration.
        super(pos, Flags.NONE, returnType, name, formals, throwTypes, body);
        // Only IMPORT declarations are flagged ABSTRACT; every other kind keeps Flags.NONE.
        if(kind == IMPORT) {
            this.flags = Flags.ABSTRACT;
        }
        
        this.kind = kind;
    }
    
    public L_MethodDecl.Kind kind() {
        return this.kind;
    }
    
    public L_MethodDecl kind(L_MethodDecl.Kind kind) {
        // Copy-on-write: this node is left unchanged, so callers must keep the returned node. The
        // flag setters below follow the same pattern.
        L_MethodDecl_c n = (L_MethodDecl_c) copy();
        n.kind = kind;
        
        return n;
    }
    
    public L_MethodDecl isInSingleton(boolean isInSingleton) {
        L_MethodDecl_c n = (L_MethodDecl_c) copy();
    	n.isInSingleton = isInSingleton;
    	
    	return n;
    }
    
    public L_MethodDecl isOverridden(boolean isOverridden) {
        L_MethodDecl_c n = (L_MethodDecl_c) copy();
    	n.isOverridden = isOverridden;
    	
    	return n;
    }
    
    public L_MethodDecl isInsideSLinker(boolean isInsideSLinker) {
        L_MethodDecl_c n = (L_MethodDecl_c) copy();
    	n.isInsideSLinker = isInsideSLinker;
    	
    	return n;
    }
    
    public L_MethodDecl isInsideDLinker(boolean isInsideDLinker) {
        L_MethodDecl_c n = (L_MethodDecl_c) copy();
    	n.isInsideDLinker = isInsideDLinker;
    	
    	return n;
    }

    /*===============================================================*/
     
    public Node disambiguate(AmbiguityRemover ar)
                             throws SemanticException 
    {
        // A method instance is built only in the SIGNATURES pass, with the current class scope as
        // its container; every other pass returns this node unchanged.
        if (ar.kind() == AmbiguityRemover.SIGNATURES) {
            TypeSystem ts = ar.typeSystem();
            // The declaring classage is the container type.
            MethodInstance mi = makeMethodInstance(ar.context().currentClassScope(), ts);
            return methodInstance(mi);
        }
        
        return this;
    }
    
    /*===============================================================*/
    
	public String toString() {
        String s = "";
        // Only IMPORT and EXPORT get a prefix; MAIN and other kinds print the plain base form.
        if(kind == IMPORT) s = "import ";
        if(kind == EXPORT) s = "export ";
        
        return s + super.toString();
	}
    
	/*---------------------------------------------------------------*/
    
	public void translate(CodeWriter w, Translator tr) {
	    NewAgeTypeSystem ts = (NewAgeTypeSystem) tr.typeSystem();
	    
	    w.begin(0);

        // MAIN methods are printed as public static void whatever return type was declared; every
        // other kind prints the top type of its declared return type.
        if(this.kind == MAIN) {
            w.write("public static void ");
        } else {
            w.write("public ");
            w.write(ts.topType(this.returnType.type()).toString() + " ");
        }
            
        // The name comes from this.kind, so an IMPORT method m is emitted under
        // NewAgeUtil.nameImport("m") and not under m itself.
        String fn = null;
        if(this.kind == IMPORT)
            fn = NewAgeUtil.nameImport(this.name);
        else if(this.kind == EXPORT)
            fn = NewAgeUtil.nameExport(this.name);
        else
            fn = this.name;
            
        w.write(fn + "(");
        w.begin(0);

		// Parameters are printed as the top type of the declared type followed by the name,
		// separated by commas where the writer may break the line.
		for (Iterator i = this.formals.iterator(); i.hasNext(); ) {
			Formal f = (Formal) i.next();
            Type type = ts.topType(f.declType());
			w.write(type.toString() + " " + f.name());

			if (i.hasNext()) {
				w.write(",");
				w.allowBreak(0, " ");
			}
		}

		w.end();
        // Every method declares NewAgeException, which the guarded import bodies below can throw.
        w.write(") throws NewAgeException {");
        w.end();
        // The parsed body of an IMPORT method is never printed; a forwarding body replaces it.
        if(this.kind == IMPORT) {
            printImportBody(w, ts);
        } else {
            printSubStmt(this.body, w, tr);
        }
            
        w.write("}");
	}

/*-----------------------------------------------------------------------*/
    
    private void printImportBody(CodeWriter w, NewAgeTypeSystem ts) {
        // not in a singleton interface: delegate the call to the
        // connected classage
        if(!this.isInSingleton) {
            // Checked first, so a method outside a singleton forwards to other_() even if it is
            // marked overridden.
            printOtherCall(w, ts);
            return;
        }
        
        // all the overriden methods from a SLinkerInterface have empty bodies
        // we need then to make a "this." invocation
        if(this.isOverridden && isInsideSLinker) {
            // If both linker flags are set, this branch wins over the DLinker branch because it is
            // tested first.
            printThisCall(w, ts);
            return;
        }
        
        // methods from a DLinkerInterface with multipleinheritance test if
        // the "other_" field is empty (null): than chose a "this." invocation. 
        if(this.isOverridden && isInsideDLinker) {
            // When other_ is null, the call falls back to the method's own export version on this;
            // otherwise it forwards.
            w.write("if (other_ == null) { ");
            printThisCall(w, ts);
            w.write("} else { ");
            printOtherCall(w, ts);
            w.write("}");        
            return;
        }
        
        
        // singleton interfaces inherited from other interfaces (and not concrete 
        // classes) need also a guardian for "other_" field to launch a build-in 
        // NewAge exception instead of a Nullpointer exception
        w.write("if (other_ == null) { ");
        // This is the remaining singleton case, where nothing local can take the call, so a null
        // other_ raises NewAgeException.
        w.write("throw new NewAgeException (\" Invoking an import method in a " +
                "sigleton interface with no live connections/plugs\");");
        w.write("} else { ");
        printOtherCall(w, ts);
        w.write("}");
        return;
    }

    /*---------------------------------------------------------------*/

    public MethodInstance constructReposType(L_MethodDecl.Kind k, NewAgeTypeSystem ts) {
	    // The name comes from the argument k and not from this.kind; for example, an IMPORT method
	    // asked for EXPORT gets the export name.
	    String fn = this.name;
	    if(k == EXPORT)
	        fn = NewAgeUtil.nameExport(this.name);
	    else if(k == IMPORT)
	        fn = NewAgeUtil.nameImport(this.name);

		// For formals (int a, T b) the argument list is [topType(int), topType(T)], while the
		// return type is left as declared.
		List argTypes = new ArrayList(this.formals.size());
		for (Iterator j = this.formals.iterator(); j.hasNext(); ) {
			Formal f = (Formal) j.next();
			Type type = ts.topType(f.declType());
			argTypes.add(type);
		}
	    
	    // There is no position or container, the flags are NONE and the throw list is empty, so
	    // the instance only describes the name and types used for repository lookups.
	    MethodInstance mi = ts.methodInstance(null, null, Flags.NONE, 
	            this.returnType().type(), fn, argTypes, Collections.EMPTY_LIST); 
	    
	    return mi;
	}

    /*---------------------------------------------------------------*/
    
    private void printThisCall(CodeWriter w, NewAgeTypeSystem ts) {
  	    // The export-named instance is the key the interface repository uses to give the interface
  	    // name.
  	    MethodInstance mi = constructReposType(EXPORT, ts);
	    
	    InterfaceRepository ir = ts.infRepository();
	    String infname = ir.getName(mi, true);
	    
	    String fn = NewAgeUtil.nameExport(this.name);
	    
	    // A void method gets the call followed by an explicit return; otherwise the call's result
	    // is returned. Arguments are passed by name in declaration order.
	    if(this.returnType.type().isVoid()) {
            w.write(fn + "(");
	        for (Iterator i = this.formals.iterator(); i.hasNext(); ) {
				Formal f = (Formal) i.next();
                w.write(f.name());
	            if (i.hasNext()) {
			        w.write(",");
		            w.allowBreak(0, " ");
			    }
		    }
	        w.write(");");
	        w.write("return;");
	        
	    } else {
	        w.write("return " + fn + "(");
	        
	        for (Iterator i = this.formals.iterator(); i.hasNext(); ) {
				Formal f = (Formal) i.next();
                w.write(f.name());

	            if (i.hasNext()) {
			        w.write(",");
		            w.allowBreak(0, " ");
			    }
		    }
	        w.write(");");
	    }
	}
	
    /*---------------------------------------------------------------*/
	
   	private void printOtherCall(CodeWriter w, NewAgeTypeSystem ts) {
  	    MethodInstance mi = constructReposType(EXPORT, ts);
	    
	    InterfaceRepository ir = ts.infRepository();
	    String infname = ir.getName(mi, true);
	    
	    String fn = NewAgeUtil.nameExport(this.name);
	    
	    if(this.returnType.type().isVoid()) {
            // The result of other_() is cast to the interface name from the repository before the
            // export-named method is called on it.
            w.write("((" + infname + ")(this.other_())).");
            w.write(fn + "(");
	        for (Iterator i = this.formals.iterator(); i.hasNext(); ) {
				Formal f = (Formal) i.next();
                w.write(f.name());
	            if (i.hasNext()) {
			        w.write(",");
		            w.allowBreak(0, " ");
			    }
		    }
	        w.write(");");
	        w.write("return;");
	        
	    } else {
	        w.write("return ((" + infname + ")(this.other_())).");
	        w.write(fn + "(");
	        
	        for (Iterator i = this.formals.iterator(); i.hasNext(); ) {
				Formal f = (Formal) i.next();
                w.write(f.name());

	            if (i.hasNext()) {
			        w.write(",");
		            w.allowBreak(0, " ");
			    }
		    }
	        w.write(");");
	    }
	}
		
	/*---------------------------------------------------------------*/
}
