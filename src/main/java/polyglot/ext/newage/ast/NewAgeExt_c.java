/*
 * An extension class that adds nothing to Ext_c; it only gives nodes the NewAgeExt type.
 */
package polyglot.ext.newage.ast;

import polyglot.ext.jl.ast.Ext_c;

public class NewAgeExt_c extends Ext_c implements NewAgeExt {

}
