/*
 * Builds the AST nodes of the NewAge extension on top of the base Java node factory. Each NewAge
 * factory method constructs its concrete node class and then attaches the extension object taken
 * from the NewAgeExtFactory_c held by the base factory. disamb() turns bare field names into
 * L_Field nodes, and Assign() sends assignments whose left side is an L_Field through FieldAssign.
 * Together they let writes to such names become field assignments.
 */
package polyglot.ext.newage.ast;

import java.util.List;

import polyglot.ast.Assign;
import polyglot.ast.Block;
import polyglot.ast.Disamb;
import polyglot.ast.Expr;
import polyglot.ast.ExtFactory;
import polyglot.ast.Field;
import polyglot.ast.Formal;
import polyglot.ast.Node;
import polyglot.ast.Receiver;
import polyglot.ast.TypeNode;
import polyglot.ext.jl.ast.Disamb_c;
import polyglot.ext.jl.ast.NodeFactory_c;
import polyglot.types.FieldInstance;
import polyglot.types.LocalInstance;
import polyglot.types.SemanticException;
import polyglot.types.VarInstance;
import polyglot.util.Position;

/**
 * 
 * NodeFactory for NewAge extension.
 * 
 */
public class NewAgeNodeFactory_c extends NodeFactory_c
                               implements NewAgeNodeFactory {
    /**
     * Default setup, which supplies the NewAge extension factory that every node-building method
     * below reads back through extFactory().
     */
    public NewAgeNodeFactory_c() {
	super(new NewAgeExtFactory_c());
    }

    /**
     * For subclasses: extFact must be a NewAgeExtFactory_c or subclass of it, because each factory
     * method casts extFactory() to that class and would otherwise throw ClassCastException.
     */
    protected NewAgeNodeFactory_c(ExtFactory extFact) {
	super(extFact);
    }

    /**
     * Returns a disambiguator that differs from Disamb_c only in how a resolved variable becomes a
     * node; pos and name are the position and name of the ambiguous node being resolved.
     */
    public Disamb disamb() {
	return new Disamb_c() {
	    protected Node disambiguateVarInstance(VarInstance vi) throws SemanticException {
		if (vi instanceof FieldInstance) {
		    FieldInstance fi = (FieldInstance) vi;
		    // A field found by name alone becomes a CONNECTOR-kind L_Field with an implicit
		    // target, already bound to its field instance, rather than a plain Field.
		    return L_Field(pos, L_Field.CONNECTOR, name).fieldInstance(fi).targetImplicit(true);
		}
		else if (vi instanceof LocalInstance) {
		    LocalInstance li = (LocalInstance) vi;
		    // A local variable keeps the ordinary Local node, bound to its instance.
		    return Local(pos, name).localInstance(li);
		}
		// Any other VarInstance kind yields null here.
		return null;
	    }
	};
    }

    public ClassageDecl ClassageDecl(Position pos, String name, List members, boolean isStartup) {
	ClassageDecl n = new ClassageDecl_c(pos, name, members, isStartup);
	// The node returned by ext() is kept and returned, so the caller receives the node that
	// carries the NewAge extension; the same pattern recurs in every builder below.
	n = (ClassageDecl) n.ext(((NewAgeExtFactory_c) extFactory()).extNewAgeNodeImpl());
	return n;
    }

    public L_CompoundDecl L_CompoundDecl(Position pos, String name, String left, String right, List mixerpairs, List constrs) {
	L_CompoundDecl n = new L_CompoundDecl_c(pos, name, left, right, mixerpairs, constrs);
	n = (L_CompoundDecl) n.ext(((NewAgeExtFactory_c) extFactory()).extNewAgeNodeImpl());
	return n;
    }

    public L_RenameDecl L_RenameDecl(Position pos, String name, String oldClassageName, String oldFacadeName, String newFacadeName, List constrs) {
	L_RenameDecl n = new L_RenameDecl_c(pos, name, oldClassageName, oldFacadeName, newFacadeName, constrs);
	n = (L_RenameDecl) n.ext(((NewAgeExtFactory_c) extFactory()).extNewAgeNodeImpl());
	return n;
    }
    
    public L_FacadeDecl L_FacadeDecl(Position pos, L_FacadeDecl.Kind kind, boolean b, String name, List members) {
	L_FacadeDecl n = new L_FacadeDecl_c(pos, kind, b, name, members);
	n = (L_FacadeDecl) n.ext(((NewAgeExtFactory_c) extFactory()).extNewAgeNodeImpl());
	return n;
    }
    
    public L_MethodDecl L_MethodDecl(Position pos, L_MethodDecl.Kind kind, TypeNode returnType, String name, List formals, List throwTypes, Block body) {
	L_MethodDecl n = new L_MethodDecl_c(pos, kind, returnType, name, formals, throwTypes, body);
	n = (L_MethodDecl) n.ext(((NewAgeExtFactory_c) extFactory()).extNewAgeNodeImpl());
	return n;
    }
    
    public L_FieldDecl L_FieldDecl(Position pos, L_FieldDecl.Kind kind, TypeNode type, String name, Expr init) {
	L_FieldDecl n = new L_FieldDecl_c(pos, kind, type, name, init);
	n = (L_FieldDecl) n.ext(((NewAgeExtFactory_c) extFactory()).extNewAgeNodeImpl());
	return n;
    }

    public L_ConstructorDecl L_ConstructorDecl(Position pos, String name, List formals, List throwTypes, Block body) {
	L_ConstructorDecl n = new L_ConstructorDecl_c(pos, name, formals, throwTypes, body);
	n = (L_ConstructorDecl) n.ext(((NewAgeExtFactory_c) extFactory()).extNewAgeNodeImpl());
	return n;
    }
    
    /**
     * An L_Field left side, such as one made by disamb(), is cast to Field and routed to
     * FieldAssign, so x = 1 on a connector field gives a field assignment; all other left sides
     * fall through to the base factory's choice.
     */
    public Assign Assign(Position pos, Expr left, Assign.Operator op, Expr right) {
	if (left instanceof L_Field) {
	    return FieldAssign(pos, (Field) left, op, right);
	}
	return super.Assign(pos, left, op, right);
    }
    
    public L_Call L_Call(Position pos, L_Call.Kind kind, Receiver target, String name, List arguments) {
	L_Call n = new L_Call_c(pos, kind, target, name, arguments);
	n = (L_Call) n.ext(((NewAgeExtFactory_c) extFactory()).extNewAgeNodeImpl());
	return n;
    }
    
    /**
     * Used by disamb() as well as the parser, so any change to the kind or extension setup here
     * also affects bare field names resolved during disambiguation.
     */
    public L_Field L_Field(Position pos, L_Field.Kind kind, String name) {
	L_Field n = new L_Field_c(pos, kind, name);
	n = (L_Field) n.ext(((NewAgeExtFactory_c) extFactory()).extNewAgeNodeImpl());
	return n;
    }
    
    public L_Create L_Create(Position pos, TypeNode tn, List arguments) {
	L_Create n = new L_Create_c(pos, tn, arguments);
	n = (L_Create) n.ext(((NewAgeExtFactory_c) extFactory()).extNewAgeNodeImpl());
	return n;
    }
    
    public L_Connect L_Connect(Position pos, Receiver target, String cfrom, String cto) {
	L_Connect n = new L_Connect_c(pos, target, cfrom, cto);
	n = (L_Connect) n.ext(((NewAgeExtFactory_c) extFactory()).extNewAgeNodeImpl());
	return n;
    }
    
    public L_Plugin L_Plugin(Position pos, TypeNode tn, String cfrom, String cto) {
	L_Plugin n = new L_Plugin_c(pos, tn, cfrom, cto);
	n = (L_Plugin) n.ext(((NewAgeExtFactory_c) extFactory()).extNewAgeNodeImpl());
	return n;
    }

    public L_Forall L_Forall(Position pos, Formal f, Block b) {
	L_Forall n = new L_Forall_c(pos, f, b);
	n = (L_Forall) n.ext(((NewAgeExtFactory_c) extFactory()).extNewAgeNodeImpl());
	return n;
    }

    public L_Unplug L_Unplug(Position pos, Receiver target) {
	L_Unplug n = new L_Unplug_c(pos, target);
	n = (L_Unplug) n.ext(((NewAgeExtFactory_c) extFactory()).extNewAgeNodeImpl());
	return n;
    }
    
    public L_Disconnect L_Disconnect(Position pos, Receiver target) {
	L_Disconnect n = new L_Disconnect_c(pos, target);
	n = (L_Disconnect) n.ext(((NewAgeExtFactory_c) extFactory()).extNewAgeNodeImpl());
	return n;
    }
    
    public Print Print(Position pos, Expr expr) {
	Print n = new Print_c(pos, expr);
	n = (Print) n.ext(((NewAgeExtFactory_c) extFactory()).extNewAgeNodeImpl());
	return n;
    }
}
