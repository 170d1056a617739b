/*
 * Implements one canonical, non-null type that cannot be translated, with all instances equal. It
 * casts, implicitly or explicitly, only to facade types.
 */
package polyglot.ext.newage.types;

import polyglot.ext.jl.types.Type_c;
import polyglot.types.Resolver;
import polyglot.types.Type;
import polyglot.types.TypeObject;
import polyglot.types.TypeSystem;
import polyglot.util.InternalCompilerError;

public class SYS_I_c extends Type_c implements SYS_I
{
    protected SYS_I_c() {
    }

    public SYS_I_c(TypeSystem ts) {
	super(ts);
    }
    public String translate(Resolver c) {
	// should never happen
	throw new InternalCompilerError("Cannot translate a SYS_I type.");
    }

    public String toString() {
	return "SYS_I";
    }
    /**
     * Any SYS_I counts as equal, and the constant hash code keeps hashCode consistent with that.
     */
    public boolean equalsImpl(TypeObject t) {
	return t instanceof SYS_I;
    }
    public int hashCode() {
	return 60685345;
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

    /**
     * A narrower target than SYS_CLASSAGE: only L_FacadeType qualifies, not classages.
     */
    public boolean isImplicitCastValidImpl(Type toType)
    {
	return toType instanceof L_FacadeType;
    }
    
    public boolean isCastValidImpl(Type toType)
    {
	return toType instanceof L_FacadeType;
    }
    
}
