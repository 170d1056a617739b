package polyglot.ext.newage.types;

import polyglot.types.Context;

/**
 * Lexical context information used in type-checking and in verifying static
 * semantics. 
 */

public interface NewAgeContext extends Context {

   /**
     * Check if context is within the scope of some facade type declaration.
     */
    boolean isInsideSLinker();
    /**
     * These tests look only at the nearest facade scope; they return false when none is set.
     */
    boolean isInsideDLinker();
    boolean isInsideConnector();

    /**
     * Check if context is within the scope of some classage type declaration.
     */

    boolean isInsideClassage();

    /**
     * Create a child NewAgeContext with a classage scope.
     * @param c the scope pushed.
     */
    NewAgeContext pushClassage(ParsedClassageType c);

    /**
     * Create a child NewAgeContext with a linker-facade scope.
     * @param c the scope pushed.
     */
    NewAgeContext pushL_Facade(L_FacadeType c);

    /**
     * Find most recent linker-facade context.
     */
    L_FacadeType currentFacadeScope(); 

}
