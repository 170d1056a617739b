/*
 * Provides static helpers for the NewAge extension: a test that a node is an instance of one of
 * the extension's own AST classes, and builders for generated identifiers. Most builders join
 * their arguments with double underscores or fixed prefixes and suffixes, so their result depends
 * only on their input. freshname is the exception, drawing on a counter shared by all calls.
 */
package polyglot.ext.newage.util;

import polyglot.ast.Node;
import polyglot.ext.newage.ast.ClassageDecl;
import polyglot.ext.newage.ast.L_Call;
import polyglot.ext.newage.ast.L_CompoundDecl;
import polyglot.ext.newage.ast.L_Connect;
import polyglot.ext.newage.ast.L_ConstructorDecl;
import polyglot.ext.newage.ast.L_Create;
import polyglot.ext.newage.ast.L_Disconnect;
import polyglot.ext.newage.ast.L_FacadeDecl;
import polyglot.ext.newage.ast.L_Field;
import polyglot.ext.newage.ast.L_FieldDecl;
import polyglot.ext.newage.ast.L_Forall;
import polyglot.ext.newage.ast.L_MethodDecl;
import polyglot.ext.newage.ast.L_Plugin;
import polyglot.ext.newage.ast.L_RenameDecl;
import polyglot.ext.newage.ast.L_Unplug;
import polyglot.ext.newage.ast.Print;

/** Utilities for use within the NewAge extension. */

public class NewAgeUtil {

    /** Return true if the node's class is defined in the NewAge 
	compiler's extension. */
    public static boolean isOurExtension(Node n) {
	// A null node fails every instanceof and yields false; a subclass of a listed class yields
	// true.
	return 
	    (n instanceof ClassageDecl) || // Class Extensions
	    (n instanceof L_CompoundDecl) ||
	    (n instanceof L_RenameDecl) ||
	    (n instanceof L_FacadeDecl) ||
	    (n instanceof L_MethodDecl) || 
	    (n instanceof L_FieldDecl) ||
	    (n instanceof L_ConstructorDecl) ||
	    (n instanceof L_Call) || // Expr extensions.
	    (n instanceof L_Field) ||
	    (n instanceof L_Forall) ||
	    (n instanceof L_Plugin) || // Stmt extensions
	    (n instanceof L_Connect) ||
	    (n instanceof L_Unplug) ||
	    (n instanceof L_Disconnect) ||
	    (n instanceof L_Create) ||
	    (n instanceof Print);
    }

    /**
     * First freshname call gives fresh0, then fresh1, and so on for the life of the class.
     */
    static int counter = 0;
    public static String qlfn(String cn, String fn) {
	// For example, qlfn("A", "f") gives "A__f".
	return cn+"__"+fn;
    }
    public static String freshname() {
	return "fresh"+(counter++);
    }
    /**
     * For example, "f" gives "f__e" here and "f__i" from nameImport.
     */
    public static String nameExport(String fn) {
	return fn+"__e";
    }
    public static String nameImport(String fn) {
	return fn+"__i";
    }
    /**
     * For example, facade "F" gives "singleton__F".
     */
    public static String nameSingleField(String facaden) {
	return "singleton__"+facaden;
    }

    /** Methods and fields that were declared as part of a compound class */
    public static String nameLocalField(String local) {
	return "localfield__"+local;
    }
    public static String nameLocalMethod(String local) {
	return "localmethod__"+local;
    }
}
