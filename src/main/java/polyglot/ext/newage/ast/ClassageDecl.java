/*
 * Declares the classage node, a class-like declaration whose members can be queried by kind,
 * merged with another classage, extended, or pruned of facades.
 */
package polyglot.ext.newage.ast;

import java.util.HashMap;
import java.util.Set;

import polyglot.ast.ClassDecl;
import polyglot.ext.newage.util.NewAgeConstant;

public interface ClassageDecl extends ClassDecl, NewAgeConstant {

    boolean hasConstructors();
    HashMap matchedFacades(ClassageDecl n, L_FacadeDecl.Kind kind);
    ClassageDecl removeFacade(String name, L_FacadeDecl.Kind kind);
    ClassageDecl absorb(ClassageDecl cn);
    ClassageDecl addClassageMember(ClassageMember cm);
    Set localNames();
    Set fieldNames();
    boolean isStartup();
}
