package polyglot.ext.newage.ast;

import polyglot.ast.Receiver;
import polyglot.ast.Stmt;
import polyglot.ext.newage.util.NewAgeConstant;

/**
 * A <code>Unplug</code> represents a new age "unplug" statement, e.g. 
 * <code>unplug x</code>.
 */

public interface L_Unplug extends Stmt, NewAgeConstant {

    /**
     * The expression that names one side of a connection.
     */
    Receiver target();

}
