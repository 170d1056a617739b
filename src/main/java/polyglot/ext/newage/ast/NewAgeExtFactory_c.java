/*
 * Supplies NewAgeExt_c as the extension object, both for base nodes and through extNewAgeNodeImpl
 * for new-age nodes.
 */
package polyglot.ext.newage.ast;

import polyglot.ast.Ext;
import polyglot.ext.jl.ast.AbstractExtFactory_c;

public class NewAgeExtFactory_c extends AbstractExtFactory_c 
{
    public NewAgeExtFactory_c() {
        super();
    }

    protected Ext extNodeImpl() {
        return new NewAgeExt_c();
    }
    
    public Ext extNewAgeNodeImpl() {
        return new NewAgeExt_c();
    }
}
