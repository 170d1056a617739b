/*
 * Declaration of a classage built from two others, giving their names, the mixer-pair mapping and
 * its constructors.
 */
package polyglot.ext.newage.ast;

import java.util.List;

import polyglot.ast.ClassDecl;
import polyglot.ext.newage.util.NewAgeConstant;

public interface L_CompoundDecl extends ClassDecl, NewAgeConstant {
  public String left();
  public String right();
  public List mapping();
  public List constrs();
  public boolean hasConstructors();
  public L_CompoundDecl addConstructor(L_ConstructorDecl cd);
}
