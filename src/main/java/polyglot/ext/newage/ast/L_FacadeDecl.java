/*
 * Facade member of a classage: its kind, name and L_FacadeType, the field and import names it
 * uses, and queries for methods keyed by name and L_MethodDecl kind. Kind values are
 * polyglot.util.Enum instances, and three are declared here, named slinker, dlinker and connector.
 * removeMethod, absorb, addL_FacadeMember and the setters all return an L_FacadeDecl instead of
 * void.
 */
package polyglot.ext.newage.ast;

import java.util.HashMap;
import java.util.Set;

import polyglot.ast.Node;
import polyglot.ext.newage.types.L_FacadeType;
import polyglot.ext.newage.util.NewAgeConstant;

public interface L_FacadeDecl extends Node, ClassageMember, NewAgeConstant
{
  static public final Kind SLINKER    = new Kind("slinker");
  static public final Kind DLINKER    = new Kind("dlinker");
  static public final Kind CONNECTOR  = new Kind("connector");

	/**
	 * Each Kind carries only its display name, passed to polyglot.util.Enum.
	 */
	static public class Kind extends polyglot.util.Enum {
		public Kind(String name) { super(name); }
	}
	
	public Set fieldNames();
	public Set importNames();
	
	public boolean existsMethod(String name, L_MethodDecl.Kind kind);
	public HashMap matchedMethods(L_FacadeDecl fdecl,
																L_MethodDecl.Kind self,
                                L_MethodDecl.Kind other);
  
  public L_FacadeDecl removeMethod(String name, L_MethodDecl.Kind kind);
  public L_FacadeDecl absorb(L_FacadeDecl lfd);
    
	//ACCESSORS/////////////////////////////////////////////////////
	Kind kind();
	L_FacadeDecl kind(Kind kind);
  
	L_FacadeType type();
	L_FacadeDecl type(L_FacadeType type);
  
  String name();
	L_FacadeDecl name(String n);
  
  //UTILITY METHODS//////////////////////////////////////////////////////////
	L_FacadeDecl addL_FacadeMember(L_FacadeMember n);
  boolean isSingleton();
}
