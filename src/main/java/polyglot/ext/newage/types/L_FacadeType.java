package polyglot.ext.newage.types;

import java.util.HashMap;
import java.util.Set;

import polyglot.ext.newage.ast.L_MethodDecl;
import polyglot.ext.newage.util.NewAgeConstant;
import polyglot.types.FieldInstance;
import polyglot.types.MethodInstance;
import polyglot.types.Named;
import polyglot.types.SemanticException;
import polyglot.types.Type;

/**
 * Represents a linker-facade object, i.e. one of:
 *   - a mixer;
 *   - a plugger;
 *   - a connector.
 */

public interface L_FacadeType extends Type, Named, NewAgeConstant {
    // The kind of an object should be one of the static fields of this class:

    class Kind extends polyglot.util.Enum { public Kind(String name) { super(name); } }
    /**
     * The three kinds are compared by reference (==) throughout, so these instances are the only
     * valid values; toString prints SLINKER as "mixer" and DLINKER as "plugger".
     */
    Kind SLINKER   = new Kind("slinker");
    Kind DLINKER   = new Kind("dlinker");
    Kind CONNECTOR = new Kind("connector");

    // Accessor methods
    Kind kind();
    /**
     * A non-singleton facade, like a connector, may not hold an import and an export of the same
     * name.
     */
    boolean isSingleton();
    String name();

    // Set name
    L_FacadeType name(String name);

    // True if the facade object is a connector with no imported and no exported
    // methods having facade types among their formals or as their return types.
    boolean connectorParamPassingOK();
    /**
     * True only for a plugger whose exports take no plugger-typed formals and whose imports return
     * no plugger type.
     */
    boolean pluggerParamPassingOK();

    /**
     * Pushes this facade's scope onto c and adds its members; the context returned replaces c.
     */
    NewAgeContext addToContext(NewAgeContext c);

    /**
     * The set reflects the imports at call time; later additions do not show up in it.
     */
    Set importNames();

    /**
     * Copies the member maps but shares the method and field instances they hold.
     */
    L_FacadeType deepClone();

    // access methods for containing classage.
    ParsedClassageType outer();
    void outer(ParsedClassageType outer);

    // Store methods to be imported
    HashMap addImport(MethodInstance mi) throws SemanticException;

    // Store methods to be exported
    HashMap addExport(MethodInstance mi) throws SemanticException;

    // Store per-connection storage variables
    void addStore(FieldInstance fi) throws SemanticException;

    // Return maps from methods of this facade to methods of other facade
    // having the same name.
    // Only methods of the kinds given by want (this facade) and donthave (other facade) are matched.
    HashMap matchedMethods(L_FacadeType other, L_MethodDecl.Kind want, L_MethodDecl.Kind donthave);

    // Remove a method of given name and kind from a given facade.
    void removeMethod(String name, L_MethodDecl.Kind kind);

    // "this" must be a mixer or plugger.
    // Absorb ft into a mixer/plugger by adding
    // methods and constraints.
    HashMap absorb(L_FacadeType ft) throws SemanticException;

    // Return method instances from name.
    MethodInstance importNamed(String name);
    /**
     * Lookups return null when no member has the name.
     */
    MethodInstance exportNamed(String name);

    // Return field instance from name.
    FieldInstance storeNamed(String name);

    /**
     * cons carries subtype hypotheses, so recursive checks end instead of looping.
     */
    boolean isSubtype(L_FacadeType ft, Set cons);
}
