package polyglot.ext.newage.ast;

import polyglot.ast.Ext;

/** 
 * This interface defines the behaviour any extension of Ext 
 * applied to the new age AST nodes. The names have the same   
 * meaning of those in Ext_c.
 */
public interface NewAgeExt extends Ext {
}
