package polyglot.ext.newage.ast;

import polyglot.ast.FieldDecl;
import polyglot.ext.newage.util.NewAgeConstant;

/** This interface represents field declarations. These can be local
    or connector fields. */
public interface L_FieldDecl extends FieldDecl, ClassageMember,
				     L_FacadeMember, NewAgeConstant {
    /** This class represents the categories of field declarations. */
    static public class Kind extends polyglot.util.Enum {
	public Kind(String name) { super(name); }
    }

    /**
     * Kinds are compared by identity, so always use these shared instances rather than new ones.
     */
    static public final L_FieldDecl.Kind LOCAL =
	new L_FieldDecl.Kind("localfield");
    static public final L_FieldDecl.Kind CONNECTOR =
	new L_FieldDecl.Kind("connectorfield");

    /** Returns the kind of field declared. */
    L_FieldDecl.Kind kind();

    /** Sets the kind of field declared. */
    L_FieldDecl kind(L_FieldDecl.Kind kind);

}
