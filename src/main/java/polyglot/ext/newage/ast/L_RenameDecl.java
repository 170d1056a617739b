package polyglot.ext.newage.ast;

import java.util.List;

import polyglot.ast.ClassDecl;
import polyglot.ext.newage.util.NewAgeConstant;

/**
 * L_RenameDecl: to avoid pure incongruities, rename declarations replace the 
 * original class declarations in the extended classages. In other words, their 
 * members simply disappear during the parsing of concrete classages.  
 */
public interface L_RenameDecl extends ClassDecl, NewAgeConstant
{
    /**
     * Names of the classage being extended and of the facade renamed from old to new.
     */
    String oldClassageName();
    String oldFacadeName();
    String newFacadeName();
    
    /**
     * True when the list of constructors is non-empty.
     */
    boolean hasConstructors();
    L_RenameDecl addConstructor(L_ConstructorDecl cd);
    List constrs();
}
