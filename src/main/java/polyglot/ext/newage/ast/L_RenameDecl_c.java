/*
 * A ClassDecl node for a renaming declaration of the form "classage N = Old with f -> g;", holding
 * only names, constructors and a resolved classage type. Its ClassDecl members for flags,
 * superclass, interfaces and body return fixed values, and their setters return this unchanged.
 * Setting the type and adding constructors work copy-on-write. enterScope pushes the classage type
 * so that the constructors are visited inside it, so the type must be set first.
 */
package polyglot.ext.newage.ast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import polyglot.ast.ClassBody;
import polyglot.ast.ClassDecl;
import polyglot.ast.Node;
import polyglot.ast.Term;
import polyglot.ast.TypeNode;
import polyglot.ext.jl.ast.Term_c;
import polyglot.ext.newage.types.NewAgeContext;
import polyglot.ext.newage.types.ParsedClassageType;
import polyglot.types.Context;
import polyglot.types.Flags;
import polyglot.types.ParsedClassType;
import polyglot.util.Position;
import polyglot.util.TypedList;
import polyglot.visit.CFGBuilder;
import polyglot.visit.NodeVisitor;

/**
 * L_RenameDecl_c: to avoid pure incongruities, rename declarations replace the 
 * original class declarations in the extended classages. In other words, their 
 * members simply disappear during the parsing of concrete classages.  
 */
public class L_RenameDecl_c extends Term_c implements L_RenameDecl
{
    protected String name;
    protected String oldClassageName;
    protected String oldFacadeName;
    protected String newFacadeName;
    protected List constrs;
    protected ParsedClassageType type;
     
    public L_RenameDecl_c(Position pos, String name, String oldClassageName, 
                          String oldFacadeName, String newFacadeName, List constrs) 
    {
        super(pos);
        this.name = name;
        this.oldClassageName = oldClassageName;
        this.oldFacadeName = oldFacadeName;
        this.newFacadeName = newFacadeName;
        // Each element must be an L_ConstructorDecl; the list is checked when the node is built.
        this.constrs = TypedList.copyAndCheck(constrs, L_ConstructorDecl.class, true);
    }

    public String name() {
        return this.name;
    }
    
    public String oldClassageName() { 
        return this.oldClassageName;
    } 
    
    public String oldFacadeName() { 
        return this.oldFacadeName;
    } 
    
    public String newFacadeName() { 
        return this.newFacadeName;
    } 

    public ParsedClassType type() {
        return this.type;
    }

    /**
     * Gives the same classage type as type(), which is null until type(ParsedClassType) has been
     * called.
     */
    public polyglot.types.Named declaration() { return type(); }
    
    public ClassDecl type(ParsedClassType type) {
        L_RenameDecl_c n = (L_RenameDecl_c) copy();
        // The argument must be a ParsedClassageType, or this cast fails.
        n.type = (ParsedClassageType) type;
        
        return n;
    }

    public List constrs() {
        return this.constrs;
    }

    public boolean hasConstructors() {
        return !this.constrs.isEmpty();
    }

   	/** Return a new L_RenameDecl with an added constructor. */
	public L_RenameDecl addConstructor(L_ConstructorDecl cd) {
	    L_RenameDecl_c n = (L_RenameDecl_c) copy();
	    // With two existing constructors, the copy gets a three-element list with cd last, and
	    // this node keeps its original two.
	    List l = new ArrayList(this.constrs.size()+1);
	    l.addAll(this.constrs);
	    l.add(cd);
	    n.constrs = TypedList.copyAndCheck(l, L_ConstructorDecl.class, true);
	    return n;
	}
	
	/** Enter the scope of the Classage. */
    public Context enterScope(Context c) {
        NewAgeContext nc = (NewAgeContext) c;
        // The classage is pushed before the base scope handling, so the constructors see it as the
        // current class.
        nc = nc.pushClassage(this.type);
        return super.enterScope(nc);
    }
    
    public Node visitChildren(NodeVisitor v) {
        // Only the constructors are child nodes; the names are plain strings and are not visited.
        List constrs = visitList(this.constrs, v);
        
        L_RenameDecl_c n = (L_RenameDecl_c) copy();
        n.constrs = TypedList.copyAndCheck(constrs, ClassageMember.class, true);
        return n;
    }

    /*---------------------------------------------------------------*/

    public Term entry() {
        return this;
    }

    public List acceptCFG(CFGBuilder v, List succs) {
        // This node adds no control flow; the given successors are returned as they are.
        return succs;
    }
    
	public String toString() {
	    return "classage " + this.name + " = " + this.oldClassageName + 
               " with " + this.oldFacadeName + " -> " + this.newFacadeName + ";";
	}
	
    /*---------------------------------------------------------------*/
     	
	public Flags flags() {
		// Always NONE; the setters below ignore their argument and return this node.
		return Flags.NONE;
	}
	
	public polyglot.ast.ClassDecl flags(Flags flags) {
		return this;
	}
	
	public polyglot.ast.ClassDecl name(String name) {
		return this;
	}
	
	public TypeNode superClass() {
		return null;
	}
	
	public polyglot.ast.ClassDecl superClass(TypeNode superClass) {
		return this;
	}

	public List interfaces() {
		// A new empty list is returned on each call.
		return new LinkedList();
	}
	
	public polyglot.ast.ClassDecl interfaces(List interfaces) {
		return this;
	}
	
	public ClassBody body() {
		return null;
	}
	
	public polyglot.ast.ClassDecl body(ClassBody body) {
		return this;
	}
 }
