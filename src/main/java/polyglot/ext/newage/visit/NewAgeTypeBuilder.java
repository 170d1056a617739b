/*
 * Builds types for classage declarations and their facades during Polyglot's type-building pass.
 * On entering a class declaration it pushes a classage type as the current class, so nested
 * declarations are built against it. On leaving, it registers that classage type in the parsed
 * resolver under its name and attaches it to the node. Facade declarations are typed on leave and
 * registered under a name built from the enclosing classage's name. Ordinary Java classes keep
 * Polyglot's own handling.
 */
package polyglot.ext.newage.visit;

import polyglot.ast.ClassDecl;
import polyglot.ast.Node;
import polyglot.ast.NodeFactory;
import polyglot.ext.newage.ast.ClassageDecl;
import polyglot.ext.newage.ast.L_CompoundDecl;
import polyglot.ext.newage.ast.L_FacadeDecl;
import polyglot.ext.newage.ast.L_RenameDecl;
import polyglot.ext.newage.types.L_FacadeType;
import polyglot.ext.newage.types.NewAgeTypeSystem;
import polyglot.ext.newage.types.ParsedClassageType;
import polyglot.ext.newage.util.NewAgeUtil;
import polyglot.frontend.Job;
import polyglot.types.SemanticException;
import polyglot.types.TypeSystem;
import polyglot.util.ErrorInfo;
import polyglot.util.Position;
import polyglot.visit.NodeVisitor;
import polyglot.visit.TypeBuilder;

public class NewAgeTypeBuilder extends TypeBuilder 
{
    /**
     * Same object as the superclass's type system, held under the extension's type so the classage
     * factory methods can be called without casts.
     */
    NewAgeTypeSystem ts;
    public NewAgeTypeBuilder(Job job, TypeSystem ts, NodeFactory nf) {
        super(job, ts, nf);
        this.ts=(NewAgeTypeSystem) ts;
    }
    public NodeVisitor enter(Node n) {
        NodeVisitor v = super.enter(n);
	if ( n instanceof ClassDecl  ) 
	  {
            try {
                // Works on the visitor super.enter returned, so the pushed classage becomes the
                // current class for this declaration's children.
                return ((NewAgeTypeBuilder) v).buildTypesEnterTopLevel((ClassDecl) n);
            }
            catch (SemanticException e) {
                Position position = e.position();
                if (position == null) {
                    position = n.position();
                }
                // A failed classage type is reported here and the pass goes on; returning this
                // means the children are visited without a pushed classage.
                errorQueue().enqueue(ErrorInfo.SEMANTIC_ERROR, e.getMessage(), position);
                return this;
            }
	  }
        return  v;
    }
        
    public Node leave(Node old, Node n, NodeVisitor v) {
        Node n2 = super.leave(old, n, v);
        // Runs after super.leave, so the node handled is the one Polyglot's own building returned.
        if ( n2 instanceof ClassDecl  ) 
            return buildTypesTopLevel( (ClassDecl) n2 );
	else if ( n2 instanceof L_FacadeDecl ) 
	  return buildTypesL_FacadeDecl((L_FacadeDecl) n2);
        else
            return n2;
    }
    
    /**
     * A ClassDecl that is none of the three classage kinds leaves ct null and keeps the class that
     * Polyglot's own type building pushed.
     */
    public NodeVisitor buildTypesEnterTopLevel(ClassDecl node) throws SemanticException {
        ParsedClassageType ct = null;
        if ( node instanceof ClassageDecl )
	  {
            ClassageDecl n = (ClassageDecl) node;
            ct = ts.createAtomClassageType(n.position(),n.name(),n.isStartup());
	  }
	else if ( node instanceof L_CompoundDecl )
	  {
	    L_CompoundDecl n = (L_CompoundDecl) node;
            ct = ts.createCompoundClassageType(n.position(),n.name(),n.left(),n.right());
	  } 
	else if ( node instanceof L_RenameDecl )
	  {
	    L_RenameDecl n = (L_RenameDecl) node;
            ct = ts.createRenameClassageType(n.position(),n.name(),n.oldClassageName());
	  }         
        return ct == null ? this : pushClass(ct);
    }
    
    /**
     * Asks the type system again for the classage type from the node's fields, matching the same
     * three kinds in the same order as on entry, and then registers it.
     */
    public Node buildTypesTopLevel(ClassDecl node) {
        ParsedClassageType ct = null;
        if ( node instanceof ClassageDecl )
	  {
            ClassageDecl n = (ClassageDecl) node;
            ct = ts.createAtomClassageType(n.position(),n.name(),n.isStartup());
	  }
	else if ( node instanceof L_CompoundDecl )
	  {
	    L_CompoundDecl n = (L_CompoundDecl) node;
            ct = ts.createCompoundClassageType(n.position(),n.name(),n.left(),n.right());
	  } 
	else if ( node instanceof L_RenameDecl )
	  {
	    L_RenameDecl n = (L_RenameDecl) node;
            ct = ts.createRenameClassageType(n.position(),n.name(),n.oldClassageName());
	  }
        // An ordinary class keeps the type Polyglot built for it.
        if (ct == null) return node;
        // Add the class to the type system and the node.
        ts.parsedResolver().addNamed(ct.name(),ct);
        return node.type(ct);
   }
    
    public Node buildTypesL_FacadeDecl(L_FacadeDecl n) {
        // Add the Facade to the type system and the node.
        Position pos=n.position();
	String name=n.name();
	L_FacadeDecl.Kind kind=n.kind();
	boolean isSingleton=n.isSingleton();
	L_FacadeType ft=ts.createL_FacadeType(pos,isSingleton,kind,name);
	// The cast relies on the facade being nested in a classage whose type was pushed on entry;
	// outside one it throws ClassCastException.
	ParsedClassageType ct = (ParsedClassageType) currentClass();
	// The resolver key combines the enclosing classage's name with the facade's name rather than
	// using the facade name alone.
	String qlfname=NewAgeUtil.qlfn(ct.name(),name);
        ts.parsedResolver().addNamed(qlfname,ft);	
        return n.type(ft);
    }

}
