/*
 * Registers the "newage" reporting topic with Report when this class loads.
 */
package polyglot.ext.newage;

import polyglot.main.Report;

public class Topics {

    public static final String newage = "newage";

    static {
	Report.topics.add(newage);
    }
}
