/*
 * Declaration node for a classage composed of a left and a right classage, carrying the mixer
 * pairs, the constructor declarations and, once set, its ParsedClassageType. It satisfies
 * ClassDecl with fixed answers: no flags, superclass or body, and an empty interface list. Its
 * ClassDecl setters return the node unchanged. Changes go through copies in addConstructor, type
 * and visitChildren, and only the constructors are visited as children. enterScope pushes whatever
 * type is stored, which stays null until type(...) is called.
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
import polyglot.ext.newage.util.MixerPair;
import polyglot.types.Context;
import polyglot.types.Flags;
import polyglot.types.ParsedClassType;
import polyglot.util.Position;
import polyglot.util.TypedList;
import polyglot.visit.CFGBuilder;
import polyglot.visit.NodeVisitor;

public class L_CompoundDecl_c extends Term_c implements L_CompoundDecl {
  protected String name; // name of the classage
  protected String left; // left classage
  protected String right; // right classage
  protected List mixerpairs; // mixer pairs of the composition
  protected List constrs;	// constructor declarations
  protected ParsedClassageType type;

  public L_CompoundDecl_c(Position pos, String name, 
  		                  String left, String right, List mixerpairs, List constrs) {
    super(pos);
    this.name = name;
    this.left = left;
    this.right = right;
    
    // Every mixer pair is checked to be a MixerPair, and every constructor below to be an
    // L_ConstructorDecl, when the node is built.
    this.mixerpairs = TypedList.copyAndCheck(mixerpairs, MixerPair.class, true);
    this.constrs = TypedList.copyAndCheck(constrs, L_ConstructorDecl.class, true);
  }

  public String name() { return name; }
  public String left() { return left; }
  public String right() { return right; }
  public boolean hasConstructors() { return !constrs.isEmpty();}
  public L_CompoundDecl addConstructor(L_ConstructorDecl cd) {
  	// The copy gets a new list holding the old constructors plus cd at the end; this node's list
  	// is left as it was.
  	L_CompoundDecl_c n = (L_CompoundDecl_c) copy();
    List l = new ArrayList(this.constrs.size() + 1);
    l.addAll(constrs);
    l.add(cd);
    n.constrs = TypedList.copyAndCheck(l, L_ConstructorDecl.class, true);
    return n;
  }

  public List mapping() { return mixerpairs; }
  public ParsedClassType type() { return type; }
  public polyglot.types.Named declaration() { return type(); }
  public List constrs() { return constrs; }

  public ClassDecl type(ParsedClassType type) {
    L_CompoundDecl_c n = (L_CompoundDecl_c) copy();
    // Passing a ParsedClassType that is not a ParsedClassageType throws ClassCastException here.
    n.type = (ParsedClassageType) type;
    return n;
  }
  
	public Context enterScope(Context c) {
		NewAgeContext nc = (NewAgeContext) c;
    nc = nc.pushClassage(type);
		return super.enterScope(nc);
	}


  /** Visit the children of the classdecl. */
  public Node visitChildren(NodeVisitor v) {
    List constrs= this.visitList(this.constrs, v);

    L_CompoundDecl_c n = (L_CompoundDecl_c) copy();
    // Visited constructors are rechecked only against ClassageMember, a wider type than the
    // L_ConstructorDecl check made by the constructor.
    n.constrs = TypedList.copyAndCheck(constrs, ClassageMember.class, true);
    return n;
  }
  
  /**
   * entry returns the node itself and acceptCFG hands back the successors untouched, so the
   * declaration adds no edges of its own to the flow graph.
   */
  public Term entry() {
  	return this;
  }

  public List acceptCFG(CFGBuilder v, List succs) {
  	return succs;
  }

  public String toString() {
    return "classage " + name + "=" + left + "(+)" + right 
      + ";" + " pairs omitted";
  }
  
  public Flags flags() { return Flags.NONE;}
  /**
   * These setters ignore their argument and return this node, so a ClassDecl pass cannot rename or
   * reshape it.
   */
  public ClassDecl flags(Flags flags) { return this;}

  public ClassDecl name(String name) { return this;}

  public TypeNode superClass() { return null;}
  public ClassDecl superClass(TypeNode superClass) { return this;}

  /**
   * A new empty list on each call, so changes made to it are not kept.
   */
  public List interfaces() { return new LinkedList();}
  public ClassDecl interfaces(List interfaces) { return this;}

  public ClassBody body() { return null;} 
  public ClassDecl body(ClassBody body) { return this;}
}
