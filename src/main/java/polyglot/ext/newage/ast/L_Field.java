/*
 * Field access node that also reports a kind, which is one of the two shared constants LOCAL and
 * CONNECTOR.
 */
package polyglot.ext.newage.ast;

import polyglot.ast.Field;
import polyglot.ext.newage.util.NewAgeConstant;

public interface L_Field extends Field, NewAgeConstant {
    /** This class represents the categories of fields. */
    static public class Kind extends polyglot.util.Enum {
	public Kind(String name) { super(name); }
    }

    Kind LOCAL = new Kind("local");
    Kind CONNECTOR = new Kind("connector");

    Kind kind();
}
