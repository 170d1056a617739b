/*
 * Implements one canonical, non-null type that stands for any classage and cannot be translated.
 * Every instance is equal to every other, and each one casts, implicitly or explicitly, to any
 * ParsedClassageType.
 */
package polyglot.ext.newage.types;

import polyglot.ext.jl.types.Type_c;
import polyglot.types.Resolver;
import polyglot.types.Type;
import polyglot.types.TypeObject;
import polyglot.types.TypeSystem;
import polyglot.util.InternalCompilerError;

public class SYS_CLASSAGE_c extends Type_c implements SYS_CLASSAGE
{
    protected SYS_CLASSAGE_c() {
    }

    public SYS_CLASSAGE_c(TypeSystem ts) {
	super(ts);
    }
    public String translate(Resolver c) {
	throw new InternalCompilerError("Cannot translate a SYS_CLASSAGE type.");
    }

    public String toString() {
	return "SYS_CLASSAGE";
    }
    /**
     * Equality depends only on the type, and the fixed hash code keeps hashCode consistent with
     * that.
     */
    public boolean equalsImpl(TypeObject t) {
	return t instanceof SYS_CLASSAGE;
    }
    public int hashCode() {
	return 606853437;
    }
    public boolean isCanonical() {
	return true;
    }
    public boolean isNull() {
	return false;
    }
    
    public boolean descendsFromImpl(Type ancestor)
    {
	return false;
    }

    public boolean isImplicitCastValidImpl(Type toType)
    {
	return toType instanceof ParsedClassageType;
    }
    
    public boolean isCastValidImpl(Type toType)
    {
	return toType instanceof ParsedClassageType;
    }
}
