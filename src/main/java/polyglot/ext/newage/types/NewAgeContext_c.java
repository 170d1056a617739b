package polyglot.ext.newage.types;

import polyglot.ext.jl.types.Context_c;

public class NewAgeContext_c extends Context_c implements NewAgeContext
{
    /**
     * These context kinds tell a classage or facade frame apart from the base context kinds.
     */
    protected static final Kind CLASSAGE = new Kind("classage");
    protected static final Kind L_SLINKER = new Kind("l_sLinker");
    protected static final Kind L_DLINKER = new Kind("l_dLinker");
    protected static final Kind L_CONNECTOR = new Kind("l_connector");

    protected L_FacadeType l_facadescope = null;

    public NewAgeContext_c(NewAgeTypeSystem ts)
    {
        super(ts);
    }

    /**
     * Check if context is within the scope of some linking object type declaration.
     */
    public boolean isInsideSLinker() {
      if (l_facadescope == null) return false;
      else
        return (l_facadescope.kind() == L_FacadeType.SLINKER);
    }
    public boolean isInsideDLinker() {
      if (l_facadescope == null) return false;
      else
        return (l_facadescope.kind() == L_FacadeType.DLINKER);
    }
    public boolean isInsideConnector() {
      if (l_facadescope == null) return false;
      else
        return (l_facadescope.kind() == L_FacadeType.CONNECTOR);
    }

    /**
     * Check if context is within the scope of some classage type declaration.
     */
    public boolean isInsideClassage() {
      // This is true only while the innermost scope is a classage itself.
      return (scope instanceof ParsedClassageType);
    }

    /**
     * Push a new classage named c onto the stack.
     */
    public NewAgeContext pushClassage(ParsedClassageType c)
    {
        // push() returns a child context, so the parent frame stays valid for the enclosing code.
        NewAgeContext_c v = (NewAgeContext_c) push();

        v.kind = CLASSAGE;
        // A classage clears the facade scope, so facade checks inside it return false.
        v.l_facadescope = null;       // no facade outer scope when inside classage scope
        v.type = c;
        v.scope = c;    
        v.inCode = false;
        v.staticContext = false;
        v.addNamed(c);

        return v;
    }

    /**
     * Push a new linking-agent named c onto the stack.
     */
    public NewAgeContext pushL_Facade(L_FacadeType c)
    {
        NewAgeContext_c v = (NewAgeContext_c) push();

        if (c.kind() == L_FacadeType.SLINKER) v.kind = L_SLINKER;
        else if (c.kind() == L_FacadeType.DLINKER) v.kind = L_DLINKER;
        else if (c.kind() == L_FacadeType.CONNECTOR) v.kind = L_CONNECTOR;

        // Unlike pushClassage, type and scope are not changed here, so they keep the values of the
        // enclosing frame.
        v.l_facadescope = c;
        v.inCode = false;
        v.staticContext = false;
        // Makes the facade name resolvable inside its own scope.
        v.addNamed(c);

        return v;
    }

    public L_FacadeType currentFacadeScope() {
      return l_facadescope;
    }
}
