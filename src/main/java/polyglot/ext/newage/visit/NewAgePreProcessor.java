/*
 * Rewrites the tree before later passes on leaving each node. It marks methods declared inside a
 * facade with facts about that facade, gives every local method and field of a classage a fresh
 * name, and adds a default constructor to classages, compounds and renames that declare none. The
 * work happens in leave, so children are already rewritten when their parent is handled.
 */
package polyglot.ext.newage.visit;

import java.util.Collections;
import java.util.Iterator;

import polyglot.ast.Block;
import polyglot.ast.Node;
import polyglot.ast.NodeFactory;
import polyglot.ext.newage.ast.ClassageDecl;
import polyglot.ext.newage.ast.L_CompoundDecl;
import polyglot.ext.newage.ast.L_ConstructorDecl;
import polyglot.ext.newage.ast.L_FacadeDecl;
import polyglot.ext.newage.ast.L_MethodDecl;
import polyglot.ext.newage.ast.L_RenameDecl;
import polyglot.ext.newage.ast.NewAgeNodeFactory;
import polyglot.ext.newage.util.NewAgeUtil;
import polyglot.util.Position;
import polyglot.visit.NodeVisitor;

public class NewAgePreProcessor extends NodeVisitor {
    NewAgeNodeFactory nf;
    
    public NewAgePreProcessor(NodeFactory nf) {
	this.nf = (NewAgeNodeFactory) nf;
    }

    public Node leave(Node parent, Node old, Node n, NodeVisitor v) {
	if (parent instanceof L_FacadeDecl && n instanceof L_MethodDecl) {
	    L_FacadeDecl fd = (L_FacadeDecl) parent;
	    L_MethodDecl md = (L_MethodDecl) n;
	    // Each flag is set on a copy that is reassigned to md, so later settings build on earlier
	    // ones.
	    md = md.isInSingleton(fd.isSingleton());
	    if (fd.kind() == L_FacadeDecl.SLINKER)
		md = md.isInsideSLinker(true);
	    if (fd.kind() == L_FacadeDecl.DLINKER)
		md = md.isInsideDLinker(true);
	    // An import is marked overridden when the same facade also exports a method of that name.
	    if (md.kind() == L_MethodDecl.IMPORT && 
		fd.existsMethod(md.name(), L_MethodDecl.EXPORT))
		md = md.isOverridden(true);
	    return md;
	}

	if (n instanceof ClassageDecl) {
	    ClassageDecl cd = (ClassageDecl) n;
	    
	    /* Rename all local methods to fresh unique names.
	     */
	    
	    for (Iterator localMethodIter = cd.localNames().iterator();
		 localMethodIter.hasNext();) {
		// Each name gets its own renamer pass over the whole classage. cd is reassigned because
		// visit returns the rewritten node.
		String freshn = NewAgeUtil.freshname();
		cd = (ClassageDecl) 
		    cd.visit(new NewAgeRenamer(NewAgeRenamer.LOCALMETHOD,
					       (String) localMethodIter.next(),
					       freshn));
	    }

	    /* Rename all local fields to fresh unique names.
	     */

	    for (Iterator fieldIter = cd.fieldNames().iterator();
		 fieldIter.hasNext();) {
		String freshn = NewAgeUtil.freshname();
		cd = (ClassageDecl) 
		    cd.visit(new NewAgeRenamer(NewAgeRenamer.LOCALFIELD,
					       (String) fieldIter.next(),
					       freshn));
	    }
	    
	    /* Add the default constructor if we really need it
	     */
	    if (!cd.hasConstructors())
		cd = cd.addClassageMember(defaultConstructor(cd.position(), 
							     cd.name()));
	    
	    return cd;
	}
	
	if (n instanceof L_CompoundDecl) {
	    L_CompoundDecl cd = (L_CompoundDecl) n;
	    // A compound or rename that already has constructors falls through and is returned
	    // unchanged by the last line.
	    if (!cd.hasConstructors()) {
		cd = cd.addConstructor(defaultConstructor(cd.position(), 
							  cd.name()));
		return cd;
	    }
	}

	if (n instanceof L_RenameDecl) {
	    L_RenameDecl cd = (L_RenameDecl) n;
	    if (!cd.hasConstructors()) {
		cd = cd.addConstructor(defaultConstructor(cd.position(),
							  cd.name()));
		return cd;
	    }
	}

	return n;
    }	
    
    /**
     * Builds a constructor named after the declaration, at its position, with no formals, no
     * thrown types and an empty body.
     */
    protected L_ConstructorDecl defaultConstructor(Position pos, String name) {
	/* The default constructor has an empty block as body and doesn't
	   declare any formal parameters, just like a Java default constructor */
	
	Block block = nf.Block(pos);
	L_ConstructorDecl cd = nf.L_ConstructorDecl(pos,
						    name,
						    Collections.EMPTY_LIST,
						    Collections.EMPTY_LIST,
						    block);
	return cd;
    }
}
