package polyglot.ext.newage.ast;

import polyglot.ast.MethodDecl;
import polyglot.ext.newage.types.NewAgeTypeSystem;
import polyglot.ext.newage.util.NewAgeConstant;
import polyglot.types.MethodInstance;

/** This interface represents method declarations. A branch called kind is
    added to the JL original. It can be: local, import, export and main.
 */
public interface L_MethodDecl extends MethodDecl, ClassageMember,
				      L_FacadeMember, NewAgeConstant {

    /** This class represents the categories of method declarations. */
    static public class Kind extends polyglot.util.Enum {
      public Kind(String name) { super(name); }
    }

    /**
     * Kinds are compared with ==, so use these shared instances.
     */
    static public final Kind LOCAL = new Kind("local");
    static public final Kind IMPORT = new Kind("import");
    static public final Kind EXPORT = new Kind("export");
    static public final Kind MAIN = new Kind("main");

    /** Returns the method's kind */
    L_MethodDecl.Kind kind();

    /** Set the kind of the method */
    L_MethodDecl kind(L_MethodDecl.Kind kind);

    /** Flags the method as inside a singleton facade. */
    L_MethodDecl isInSingleton(boolean b);

    /** Marks the method as overriding another method */
    L_MethodDecl isOverridden(boolean b);

    /** Marks the method as being inside an SLinker. */
    L_MethodDecl isInsideSLinker(boolean b);

    /** Marks the method as being inside a DLinker. */
    L_MethodDecl isInsideDLinker(boolean b);

    /** Constructs a MethodInstance of the given kind that uniquely
	reproduces this method. */
    MethodInstance constructReposType(L_MethodDecl.Kind kind,
				      NewAgeTypeSystem ts);
}
