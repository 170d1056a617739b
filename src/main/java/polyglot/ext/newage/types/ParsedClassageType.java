/*
 * Declares a classage type: a class type that is an atom, a compound made from a left and a right
 * classage name, or a rename of an old name. It owns named facades of three kinds (sLinkers,
 * dLinkers and connectors) plus its own fields, methods and constructors. These are added one at a
 * time, and each add fails with a SemanticException on a duplicate. They are later looked up by
 * name, or by argument types for constructors.
 */
package polyglot.ext.newage.types;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import polyglot.ext.newage.util.NewAgeConstant;
import polyglot.types.ConstructorInstance;
import polyglot.types.FieldInstance;
import polyglot.types.MethodInstance;
import polyglot.types.ParsedClassType;
import polyglot.types.SemanticException;

public interface ParsedClassageType
  extends ParsedClassType, NewAgeConstant
{
  /**
   * Tag for how a classage was formed. The constants below are the instances declared here, and
   * the implementation's constructors pick ATOM, COMPOUND or RENAME to match the arguments given.
   */
  static class CKind extends polyglot.util.Enum
  {
    public CKind(String name) {
      super(name);
    }
  }

  public static final CKind ATOM = new CKind("atom");
  public static final CKind COMPOUND = new CKind("compound");
  public static final CKind RENAME = new CKind("rename");
  
  public CKind ckind();
  
  public String leftName();
  
  public String rightName();
  
  public String oldName();
  
  public boolean isProcessed();

  public void isProcessed(boolean b);
  
  public ParsedClassageType deepClone();
  
  public boolean isSubtype(ParsedClassageType ct, Set cons);

  public HashMap matchedFacades(ParsedClassageType other,
				L_FacadeType.Kind kind);
  
  public void removeFacade(String name, L_FacadeType.Kind kind);
  
  public void absorb(ParsedClassageType other)
    throws SemanticException;
  
  public void addFacade(L_FacadeType ft)
    throws SemanticException;
  
  public void addClassageMethod(MethodInstance mi)
    throws SemanticException;
  
  public void addClassageField(FieldInstance fi)
    throws SemanticException;

  public void addClassageConstructor(ConstructorInstance ci)
    throws SemanticException;
  
  public L_FacadeType sLinkerNamed(String name);
  
  public L_FacadeType dLinkerNamed(String name);
  
  public L_FacadeType connectorNamed(String name);
  
  public MethodInstance methodNamed(String name);
  
  public FieldInstance fieldNamed(String name);
  
  public ConstructorInstance constructorTyped(List argTypes);

  public boolean isStartup();
}
