/*
 * Extends Polyglot's node factory with one creation method for each new-age construct: classage,
 * compound, rename and facade declarations, method, field and constructor declarations, calls,
 * field accesses, creation, connect, plugin, forall, unplug, disconnect and print. Each method
 * takes the source position and the parts of a single construct, usually names, lists of members
 * or formals, type nodes and receivers. The Kind arguments pick the variant of a method, field,
 * call, field access or facade, and cfrom and cto name the two connector ends of a connect or
 * plugin.
 */
package polyglot.ext.newage.ast;

import java.util.List;

import polyglot.ast.Block;
import polyglot.ast.Expr;
import polyglot.ast.Formal;
import polyglot.ast.NodeFactory;
import polyglot.ast.Receiver;
import polyglot.ast.TypeNode;
import polyglot.util.Position;

public interface NewAgeNodeFactory extends NodeFactory
{
    ClassageDecl ClassageDecl(Position pos, String name, List members, boolean setterrel);
    L_CompoundDecl L_CompoundDecl(Position pos, String name, String oldClassageName, String oldFacadeName, List members, List constrs);
    L_RenameDecl L_RenameDecl(Position pos, String name, String oldClassageName, String oldFacadeName, String newFacadeName, List constrs);
    L_FacadeDecl L_FacadeDecl(Position pos, L_FacadeDecl.Kind kind, boolean isSingleton, String name, List members);
    L_MethodDecl L_MethodDecl(Position pos, L_MethodDecl.Kind kind, TypeNode returnType, String name, List formals, List throwTypes, Block body);
    L_FieldDecl L_FieldDecl(Position pos, L_FieldDecl.Kind kind, TypeNode type, String name, Expr init);
    L_ConstructorDecl L_ConstructorDecl(Position pos, String name, List formals, List throwTypes, Block body);
    L_Call L_Call(Position pos, L_Call.Kind kind, Receiver target, String name, List args);
    L_Field L_Field(Position pos, L_Field.Kind kind, String name);
    L_Create L_Create(Position pos, TypeNode type, List args);
    L_Connect L_Connect(Position pos, Receiver target, String cfrom, String cto);
    L_Plugin L_Plugin(Position pos, TypeNode target, String cfrom, String cto);
    L_Forall L_Forall(Position pos, Formal formal, Block body);
    L_Unplug L_Unplug(Position pos, Receiver target);
    L_Disconnect L_Disconnect(Position pos, Receiver target);
    Print Print(Position pos, Expr expr);
}
