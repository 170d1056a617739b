package polyglot.ext.newage.types;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import polyglot.ext.newage.ast.L_FacadeDecl;
import polyglot.ext.newage.util.InterfaceRepository;
import polyglot.types.ConstructorInstance;
import polyglot.types.MethodInstance;
import polyglot.types.Type;
import polyglot.types.TypeSystem;
import polyglot.util.Position;

/**
 * Extension of the type system interface implemented by NewAgeTypeSystem_c.
 */

public interface NewAgeTypeSystem extends TypeSystem {

    // New access methods for InterfaceRepository:
    public InterfaceRepository infRepository();

    // Methods to create bottom and top type objects:
    public ParsedClassageType createAtomClassageType(Position pos, String name, boolean isStartup);
    /**
     * left and right are classage names, resolved later rather than here.
     */
    public ParsedClassageType createCompoundClassageType(Position pos, String name, String left, String right);
    public ParsedClassageType createRenameClassageType(Position pos, String name, String oldClassageName);
    public SYS_CLASSAGE createSYS_CLASSAGE();

    /**
     * Any kind other than SLINKER or DLINKER gives a connector.
     */
    public L_FacadeType createL_FacadeType(Position pos, boolean isSingleton, L_FacadeDecl.Kind kind, String name);
    public SYS_I createSYS_I();

    /**
     * Given a subtype, return the type at the top of its subtype hierarchy.
     * Classage types map to SYS_CLASSAGE, facade types to SYS_I,
     * other types to themselves.
     */
    public Type topType(Type t);

    /**
     * Return true if method mi is a subtype of method mj
     * given a subtype hypothesis cons.
     */
    public boolean isSubtypeMethod(MethodInstance mi, MethodInstance mj, Set cons);

    /**
     * Return the most specific constructor among acceptable,
     * or null if no such constructor exists.
     */
    public ConstructorInstance findBestConstructor(List acceptable);

    /**
    * Return true if all methods of import type occuring in both ft1 and ft2 
    * nonetheless have the same type.
    */
    public boolean AllSameNameImportsIdentical(L_FacadeType ft1, L_FacadeType ft2);

    /**
    * Return true if ft1 and ft2 have identical import methods for the same names.
    * (Has no relation to subtyping.)
    */
    public boolean AllImportsIdentical(L_FacadeType ft1, L_FacadeType ft2);
    /**
     * True when no export name appears in both facades.
     */
    public boolean NoSameNameExports(L_FacadeType ft1, L_FacadeType ft2);

    /**
     * Check gluing of facades as part of mixing: every name of an import method
     * of either facade must be present as an export method in one of the two.
     *
     * As a side effect, the function adds constraints to cons, mapping each export
     * of the other facade to the import it satisfies.
     */
    public boolean AllImportsSatisfiedByEitherSide(L_FacadeType ft1, L_FacadeType ft2, HashMap cons);
}
