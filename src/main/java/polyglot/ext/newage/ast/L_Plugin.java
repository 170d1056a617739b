package polyglot.ext.newage.ast;

import polyglot.ast.Expr;
import polyglot.ast.TypeNode;
import polyglot.ext.newage.util.NewAgeConstant;

/**
 * A <code>Plugin</code> represents a new age "plugin" expression, e.g. 
 * <code>plugin A with x -> y</code>. It also carries
 * <code>auxmtdName</code>, the name of the auxiliary plug method.
 */
public interface L_Plugin extends Expr, NewAgeConstant
{
    /**
     * The classage type to instantiate.
     */
    TypeNode target();
    String cfrom();
    String cto();
   
    /**
     * Like the other setters, returns a copy.
     */
    L_Plugin auxmtdName(String auxmtdName);
    L_Plugin cfrom(String cfrom);
}
