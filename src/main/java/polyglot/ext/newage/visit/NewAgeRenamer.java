/*
 * Rewrites a NewAge syntax tree, replacing one name with another in the node types selected by a
 * Kind constant. Each construction fixes the kind and the old and new names. leave() rebuilds each
 * matching node through its name setter, or through the node factory for constructors, and returns
 * the replacement so the parent is rebuilt around it. Nodes of any other shape pass through
 * unchanged, so one visit can cover a whole classage, facade or method tree.
 */
package polyglot.ext.newage.visit;

import polyglot.ast.Node;
import polyglot.ast.TypeNode;
import polyglot.ext.newage.ast.L_Call;
import polyglot.ext.newage.ast.L_Connect;
import polyglot.ext.newage.ast.L_ConstructorDecl;
import polyglot.ext.newage.ast.L_FacadeDecl;
import polyglot.ext.newage.ast.L_Field;
import polyglot.ext.newage.ast.L_FieldDecl;
import polyglot.ext.newage.ast.L_MethodDecl;
import polyglot.ext.newage.ast.L_Plugin;
import polyglot.ext.newage.ast.NewAgeNodeFactory;
import polyglot.ext.newage.types.L_FacadeType;
import polyglot.ext.newage.types.NewAgeTypeSystem;
import polyglot.util.Enum;
import polyglot.visit.NodeVisitor;

public class NewAgeRenamer extends NodeVisitor {

  /* Renames facades, mixer and local methods, connector and local fields,
   * and constructors in the visited tree, depending on the kind of the
   * renamer. Every matching occurrence in the visited tree is renamed.
   */

  protected NewAgeTypeSystem ts;
  protected NewAgeNodeFactory nf;
  /**
   * oldn is the name to match and newn its replacement; fdn is set only by the four-argument
   * constructor and read only by the SLINKERMETHOD branch.
   */
  protected String oldn, newn, fdn;  

  protected Kind kind;
  public Kind kind() { return kind; }

  /**
   * leave() compares kinds by reference, so each constant is one shared instance; the protected
   * constructor limits new kinds to this class, its subclasses and the package.
   */
  public static class Kind extends Enum {
    protected Kind(String name) { super(name); } 
  }

  public static final Kind CLASSAGE = new Kind("classage name change");
  public static final Kind FACADE = new Kind("facade name change");
  public static final Kind SLINKERMETHOD = new Kind("mixer method name change"); 
    // renames the method declaration and its mixer calls;
    // fdn is the name of the mixer declaring the method
  public static final Kind LOCALMETHOD = new Kind("local method name change"); 
    // renames the local method declaration and its local calls
  public static final Kind CONNECTORFIELD = new Kind("connector field name change"); 
    // renames the connector field declaration and its accesses
  public static final Kind LOCALFIELD = new Kind("local field name change"); 
    // renames the local field declaration and its accesses
  public static final Kind CONSTR_NAME = new Kind("constructor name change"); 
    // turns the constructor into a local method with the new name
  public static final Kind CONSTR_BODY = new Kind("name reference in constructor body change"); 
    // applies to the name references to the renamed constructors

  public NewAgeRenamer(Kind kind, String oldn, String newn) {
    this.kind = kind;
    this.oldn = oldn;
    this.newn = newn;
  }

  /**
   * Only this constructor sets nf and ts, which CONSTR_NAME needs to build the replacement method;
   * the other constructors leave them null.
   */
  public NewAgeRenamer(Kind kind, String oldn, String newn, NewAgeNodeFactory nf, NewAgeTypeSystem ts) {
    this.kind = kind;
    this.oldn = oldn;
    this.newn = newn;
    this.nf = nf;
    this.ts = ts;
  }

  /**
   * The mixer facade name comes first, before the old and new names.
   */
  public NewAgeRenamer(Kind kind, String fdn, String oldn, String newn) { 
    this.kind = kind;
    this.fdn = fdn;
    this.oldn = oldn;
    this.newn = newn; 
  }

  /**
   * Runs after the node's children have been visited, so a rebuilt node already holds renamed
   * children; the returned node takes the place of n in the parent.
   */
  public Node leave(Node parent, Node old, Node n, NodeVisitor v) { 
    if (kind == FACADE) {
      if (n instanceof L_FacadeDecl) {
        L_FacadeDecl fn = (L_FacadeDecl) n;
        if (fn.name().equals(oldn)) 
	  n = fn.name(newn);
      }
      // Type references are renamed by giving the node a renamed copy of its facade type, so uses
      // in declarations and expressions follow the facade.
      if (n instanceof TypeNode) {
        TypeNode tn = (TypeNode) n;
        if (tn.type() instanceof L_FacadeType) {
          L_FacadeType t = (L_FacadeType) tn.type();
          if (t.name().equals(oldn))
	  n = tn.type(t.name(newn));
        }
      }
      // Plug and connect nodes name a source facade in cfrom, which must change along with the
      // facade.
      if (n instanceof L_Plugin) {
        L_Plugin pn = (L_Plugin) n;
        if (pn.cfrom().equals(oldn))
	  n = pn.cfrom(newn);
      }
      if (n instanceof L_Connect) {
        L_Connect cn = (L_Connect) n;
        if (cn.cfrom().equals(oldn))
	  n = cn.cfrom(newn);
      }
    }
    if (kind == SLINKERMETHOD) {
      if (n instanceof L_MethodDecl) {
        L_MethodDecl mn = (L_MethodDecl) n;
        // A declaration is renamed only when its direct parent is the SLINKER facade named fdn,
        // but calls match on kind and name alone, so every mixer call to oldn in the tree changes.
        L_FacadeDecl pd = (L_FacadeDecl) parent;
        if (pd.kind() == L_FacadeDecl.SLINKER && pd.name().equals(fdn) && mn.name().equals(oldn))
	  n = mn.name(newn);
      }
      if (n instanceof L_Call) {
        L_Call cn = (L_Call) n;
        if (cn.kind() == L_Call.SLINKER && cn.name().equals(oldn))
	   n = cn.name(newn);
      } 
    }
    if (kind == LOCALMETHOD) {
      if (n instanceof L_MethodDecl) {
        L_MethodDecl mn = (L_MethodDecl) n;
        if (mn.kind() == L_MethodDecl.LOCAL && mn.name().equals(oldn))
	  n = mn.name(newn);
      }
      if (n instanceof L_Call) {
        L_Call cn = (L_Call) n;
        if (cn.kind() == L_Call.LOCAL && cn.name().equals(oldn))
	   n = cn.name(newn);
      }
    }
    if (kind == CONNECTORFIELD) {
      if (n instanceof L_FieldDecl) {
        L_FieldDecl fn = (L_FieldDecl) n;
        if (fn.kind() == L_FieldDecl.CONNECTOR && fn.name().equals(oldn))
	  n = fn.name(newn);
      }
      if (n instanceof L_Field) {
        L_Field fn = (L_Field) n;
        if (fn.kind() == L_Field.CONNECTOR && fn.name().equals(oldn))
	  n = fn.name(newn);
      }
    }
    if (kind == LOCALFIELD) {
      if (n instanceof L_FieldDecl) {
        L_FieldDecl fn = (L_FieldDecl) n;
        if (fn.kind() == L_FieldDecl.LOCAL && fn.name().equals(oldn))
	  n = fn.name(newn);
      }
      if (n instanceof L_Field) {
        L_Field fn = (L_Field) n;
        if (fn.kind() == L_Field.LOCAL && fn.name().equals(oldn))
	  n = fn.name(newn);
      }
    }
    if (kind == CONSTR_NAME) {
      if (n instanceof L_Call) {
        L_Call calln = (L_Call) n;
        // Matches on call kind only, not on oldn: every CONSTRUCTOR_THIS call in the visited tree
        // takes the new name.
        if (calln.kind() == L_Call.CONSTRUCTOR_THIS)
	  return calln.name(newn);
      }
      // The constructor becomes a LOCAL void method with the same position, formals, throw types
      // and body; its own name is not compared with oldn.
      if (n instanceof L_ConstructorDecl) { 
        L_ConstructorDecl cn = (L_ConstructorDecl) n;
        return nf.L_MethodDecl(cn.position(), L_MethodDecl.LOCAL, nf.CanonicalTypeNode(cn.position(), ts.Void()), newn, cn.formals(), cn.throwTypes(), cn.body());
      }
    }
    if (kind == CONSTR_BODY) {
      if (n instanceof L_Call) { 
        L_Call calln = (L_Call) n;
          // Only constructor-member calls still naming oldn are redirected, pairing with
          // CONSTR_NAME, which gave the constructors newn.
          if (calln.kind() == L_Call.CONSTRUCTOR_MEM && calln.name().equals(oldn)) 
            return calln.name(newn);
      }
    } 
    return n;
  }

}
