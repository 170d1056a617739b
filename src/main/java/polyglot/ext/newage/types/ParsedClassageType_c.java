/*
 * Implements the classage type. It keeps facades in three maps keyed by facade name, fields and
 * methods in maps keyed by member name, and constructors in a set. The add methods fill these
 * stores and reject duplicates, absorb merges another classage's facades through addFacade, and
 * deepClone gives a derived classage stores of its own. matchedFacades and isSubtype compare two
 * classages facade by facade. The ClassType members are answered with fixed values: no package,
 * supertype, outer class or Java-level members, top-level kind. Casts defer to the type system's
 * subtype check.
 */
package polyglot.ext.newage.types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import polyglot.ext.jl.types.ReferenceType_c;
import polyglot.frontend.Source;
import polyglot.types.ClassType;
import polyglot.types.ConstructorInstance;
import polyglot.types.FieldInstance;
import polyglot.types.Flags;
import polyglot.types.MethodInstance;
import polyglot.types.ReferenceType;
import polyglot.types.Resolver;
import polyglot.types.SemanticException;
import polyglot.types.Type;
import polyglot.util.InternalCompilerError;
import polyglot.util.Position;

public class ParsedClassageType_c extends ReferenceType_c
    implements ParsedClassageType
{
    /**
     * Returned by both name() and fullName(), and replaceable through name(String).
     */
    protected String name;
    /**
     * Facades keyed by name; addFacade keeps each name in at most one of these three maps.
     */
    protected java.util.HashMap sLinkers;
    protected java.util.HashMap dLinkers;
    protected java.util.HashMap connectors;
    protected java.util.HashMap cfields;  // classage fields
    /**
     * Keyed by name alone, so a second method with the same name is rejected even if its
     * parameters differ.
     */
    protected java.util.HashMap cmethods;  // classage methods
    /**
     * Held by equality rather than by name, so constructors that differ only in argument types can
     * coexist; constructorTyped picks among them.
     */
    protected java.util.HashSet cconstructors;
    protected boolean isStartup; // only needed for c' startup classage
    
    /**
     * leftName and rightName are set only by the COMPOUND constructor, and oldClassageName only by
     * the RENAME one; they stay null for other kinds.
     */
    protected ParsedClassageType.CKind ckind;
    protected String leftName;
    protected String rightName;
    protected String oldClassageName;
    
    /**
     * Starts false and changes only through isProcessed(boolean).
     */
    protected boolean isProcessed = false;
    
    /**
     * Used for constructor resolution and for the subtype checks behind casts and exception tests.
     */
    protected NewAgeTypeSystem ts;
    
    /**
     * Every other constructor delegates here, so all six member stores start empty whatever the
     * kind.
     */
    public ParsedClassageType_c(NewAgeTypeSystem ts,
	    			    Position pos,
				    String name,
				    ParsedClassageType.CKind ckind)
    {
	super(ts, pos);
	this.name = name;
	this.ts = ts;
	this.ckind = ckind;

	sLinkers = new java.util.HashMap();
	dLinkers = new java.util.HashMap();
	connectors = new java.util.HashMap();
	cfields = new java.util.HashMap();
	cmethods = new java.util.HashMap();
	cconstructors = new java.util.HashSet();
    }
    
    /**
     * Always builds an ATOM classage; isStartup stays false when any other constructor is used.
     */
    public ParsedClassageType_c(NewAgeTypeSystem ts, Position pos,
                                String name, boolean isStartup)
    {
      this(ts, pos, name, ParsedClassageType.ATOM);
      this.isStartup = isStartup;
    }

    /**
     * Builds a COMPOUND classage that records the names of its two parts.
     */
    public ParsedClassageType_c(NewAgeTypeSystem ts,
	    			   Position pos,
				   String name,
				   String leftName,
				   String rightName)
    {
	this(ts, pos, name, ParsedClassageType.COMPOUND);
	
	this.leftName = leftName;
	this.rightName = rightName;
    }
    
    /**
     * Builds a RENAME classage that records the name it was renamed from.
     */
    public ParsedClassageType_c(NewAgeTypeSystem ts,
	    			   Position pos,
				   String name,
				   String oldClassageName)
    {
	this(ts, pos, name, ParsedClassageType.RENAME);
	
	this.oldClassageName = oldClassageName;
    }

    public void position(Position pos)
    {
	this.position = pos;
    }
    
    public String name() { return this.name; }
    
    public String leftName() { return this.leftName; }
    
    public String rightName() { return this.rightName; }
    
    public String oldName() { return this.oldClassageName; }
    
    public CKind ckind() {  return ckind;  }
    
    public String fullName() { return name; }

    public boolean isProcessed() { return this.isProcessed; }

    public boolean isStartup() { return this.isStartup; }

    public void isProcessed(boolean b) { this.isProcessed = b; }
    
    public void name(String name) 
    {
	this.name = name;
    }
    
    /**
     * Replaces each store after copy(), so entries added to or removed from the copy leave this
     * classage unchanged. Facade maps are rebuilt from facade deep clones, while member maps and
     * the constructor set are shallow clones that share their FieldInstance, MethodInstance and
     * ConstructorInstance objects.
     */
    public ParsedClassageType deepClone()
    {
	ParsedClassageType_c n = (ParsedClassageType_c) this.copy();
	n.sLinkers = deepCloneFacadeMap(this.sLinkers);
	n.dLinkers = deepCloneFacadeMap(this.dLinkers);
	n.connectors = deepCloneFacadeMap(this.connectors);
	n.cmethods = (java.util.HashMap) this.cmethods.clone();
	n.cfields = (java.util.HashMap) this.cfields.clone();
	n.cconstructors = (java.util.HashSet) this.cconstructors.clone();
	return n;
    }
    
    /**
     * Keeps the same keys and gives each one a deepClone of its L_FacadeType; an empty map yields
     * a new empty map.
     */
    protected java.util.HashMap deepCloneFacadeMap(java.util.HashMap hm)
    {
	java.util.HashMap result = new java.util.HashMap();
	java.util.Iterator iter = hm.keySet().iterator();
	while (iter.hasNext())
	{
	    String s = (String) iter.next();
	    result.put(s, ((L_FacadeType) hm.get(s)).deepClone());
	}
	return result;
    }
    
    /**
     * Each of the three lookups searches only facades of its own kind and returns null when the
     * name is absent there.
     */
    public L_FacadeType sLinkerNamed(String name)
    {
	return (L_FacadeType) this.sLinkers.get(name);
    }
    
    public L_FacadeType dLinkerNamed(String name)
    {
	return (L_FacadeType) this.dLinkers.get(name);
    }
    
    public L_FacadeType connectorNamed(String name)
    {
	return (L_FacadeType) this.connectors.get(name);
    }
    
    /**
     * Both name lookups return null when no member has that name.
     */
    public FieldInstance fieldNamed(String name)
    {
	return (FieldInstance) this.cfields.get(name);
    }

    public MethodInstance methodNamed(String name)
    {
	return (MethodInstance) this.cmethods.get(name);
    }
    
    /**
     * Keeps the constructors that callValid accepts for argTypes, then lets findBestConstructor
     * choose among them. For example, with constructors (int) and (long) and argTypes [int], both
     * pass the filter and the (int) one is more specific.
     */
    public ConstructorInstance constructorTyped(List argTypes)
    {
	java.util.List acceptable = new ArrayList();
        for (java.util.Iterator iter = cconstructors.iterator(); iter.hasNext(); ) {
            ConstructorInstance ci = (ConstructorInstance) iter.next();

            if (ts.callValid(ci, argTypes)) {
                // The constructor is acceptable.
                acceptable.add(ci);
            }
        }

        // Returns null when nothing matches, so findBestConstructor is never given an empty list.
        if (acceptable.size() == 0) {
            return null;
        }

        return ts.findBestConstructor(acceptable);
    }
    
    /**
     * Pairs the facades of one kind that share a name in both classages, mapping this classage's
     * facade to the other's. Any kind other than SLINKER or DLINKER, null included, selects the
     * connectors. Example: this has connectors A and B, other has B and C, and the result holds
     * one entry from this B to other's B.
     */
    public java.util.HashMap matchedFacades(ParsedClassageType other,
					    L_FacadeType.Kind kind)
    {
	// Requires other to be this implementation, since it reads the other's maps directly.
	ParsedClassageType_c n = (ParsedClassageType_c) other;
	java.util.HashMap hm = new java.util.HashMap();
	java.util.HashMap hm1;
	java.util.HashMap hm2;
	if (kind == L_FacadeType.SLINKER)
	{
	    hm1 = this.sLinkers;
	    hm2 = n.sLinkers;
	}
	else if (kind == L_FacadeType.DLINKER)
	{
	    hm1 = this.dLinkers;
	    hm2 = n.dLinkers;
	}
	else
	{
	    hm1 = this.connectors;
	    hm2 = n.connectors;
	}
	java.util.Iterator iter = hm1.keySet().iterator();
	while (iter.hasNext())
	{
	    String ftn = (String) iter.next();
	    if (hm2.containsKey(ftn))
	    {
		hm.put(hm1.get(ftn), hm2.get(ftn));
	    }
	}
	return hm;
    }

    /**
     * The duplicate check spans all three maps, so an sLinker and a connector cannot share a name.
     */
    public void addFacade(L_FacadeType ft)
	throws SemanticException
    {
	if (this.sLinkers.containsKey(ft.name()) ||
	    this.dLinkers.containsKey(ft.name()) ||
	    this.connectors.containsKey(ft.name()))
	{
	    throw new SemanticException("Duplicate classage interface: " + 
		ft.name() + " within classage " + this.name + 
		" has been defined multiple times");
	}
	else if (ft.kind() == L_FacadeType.SLINKER)
	    this.sLinkers.put(ft.name(), ft);
	else if (ft.kind() == L_FacadeType.DLINKER)
	    this.dLinkers.put(ft.name(), ft);
	else if (ft.kind() == L_FacadeType.CONNECTOR)
	    this.connectors.put(ft.name(), ft);
    }

    /**
     * A duplicate name throws before the map is touched.
     */
    public void addClassageField(FieldInstance fi)
	throws SemanticException
    {
	if (this.cfields.containsKey(fi.name()))
	{
	    throw new SemanticException("Duplicate local field:  the field" + 
		" within classage " + this.name +
		" has been defined multiple times");
	}
	this.cfields.put(fi.name(), fi);
    }

    /**
     * Methods are matched on name only, so overloading a classage method is rejected.
     */
    public void addClassageMethod(MethodInstance mi)
	throws SemanticException
    {
	if (this.cmethods.containsKey(mi.name()))
	{
	    throw new SemanticException("Duplicate local method:  the method" + 
		" within classage " + this.name +
		" has been defined multiple times");
	}
	this.cmethods.put(mi.name(), mi);
    }
    
    /**
     * Scans with equals before adding, because a plain set add would silently ignore a duplicate
     * instead of reporting it.
     */
    public void addClassageConstructor(ConstructorInstance ci)
	throws SemanticException
    {
	java.util.Iterator iter = this.cconstructors.iterator();
	while (iter.hasNext())
	{
	    ConstructorInstance csi = (ConstructorInstance) iter.next();
	    if (ci.equals(csi))
	    {
		throw new SemanticException("Duplicate constructor: " + 
		    " some constructor within classage " + this.name +
		    " has been defined multiple times");
	    }
	}
	this.cconstructors.add(ci);
    }

    /**
     * An unknown name or an unmatched kind leaves every map unchanged.
     */
    public void removeFacade(String name, L_FacadeType.Kind kind)
    {
	if (kind == L_FacadeType.SLINKER)
	{
	    this.sLinkers.remove(name);
	}
	else if (kind == L_FacadeType.DLINKER)
	{
	    this.dLinkers.remove(name);
	}
	else if (kind == L_FacadeType.CONNECTOR)
	{
	    this.connectors.remove(name);
	}
    }
    
    /**
     * Adds other's sLinkers, then dLinkers, then connectors through addFacade, sharing the same
     * facade objects. A name clash throws partway and leaves the facades already added in place.
     * Fields, methods and constructors of other are not merged.
     */
    public void absorb(ParsedClassageType other)
	throws SemanticException
    {
	ParsedClassageType_c classage = (ParsedClassageType_c) other;
	Iterator iter = classage.sLinkers.values().iterator();
	while (iter.hasNext())
	{
	    this.addFacade((L_FacadeType) iter.next());
	}
	Iterator iter1 = classage.dLinkers.values().iterator();
	while (iter1.hasNext())
	{
	    this.addFacade((L_FacadeType) iter1.next());
	}
	Iterator iter2 = classage.connectors.values().iterator();
	while (iter2.hasNext())
	{
	    this.addFacade((L_FacadeType) iter2.next());
	}
    }
    
    /**
     * Every classage translates to the same SYS_CLASSAGE name, whatever its own name.
     */
    public String translate(Resolver c)
    {
	return "SYS_CLASSAGE";
    }
    
    public String toString()
    {
	return "classage " + this.name;
    }
    
    /**
     * Checks connectors only: each connector of ct needs a same-named connector here that is its
     * subtype under cons. Extra connectors here, and linkers on either side, are ignored. Example:
     * ct has X, this has X and Y, and the result is true when this X is a subtype of ct's X. A ct
     * with no connectors accepts any classage.
     */
    public boolean isSubtype(ParsedClassageType ct, Set cons)
    {
	ParsedClassageType_c other = (ParsedClassageType_c) ct;
	Iterator iter = other.connectors.values().iterator();
	while (iter.hasNext())
	{
	    L_FacadeType otherc = (L_FacadeType) iter.next();
	    L_FacadeType thisc = this.connectorNamed(otherc.name());
	    if ((thisc == null) || !thisc.isSubtype(otherc, cons))
	    {
		return false;
	    }
	}
	return true;
    }
    
    /**
     * The general Type subtype and descent hooks never relate a classage to another type; classage
     * subtyping goes through isSubtype(ParsedClassageType, Set).
     */
    public boolean isSubtypeImpl(Type t)
    {
	return false;
    }
    
    public boolean descendsFromImpl(Type ancestor)
    {
	return false;
    }

    /**
     * Implicit and explicit casts both succeed exactly when the type system reports this classage
     * as a subtype of toType.
     */
    public boolean isImplicitCastValidImpl(Type toType)
    {
	return ts.isSubtype(this, toType);
    }

    public boolean isCastValidImpl(Type toType)
    {
	return ts.isSubtype(this, toType);
    }

    public boolean isCanonical() { return true; }

    public boolean isClass() { return true; }

    public ClassType toClass() { return this; }

    public boolean isThrowable()
    {
      return ts.isSubtype(this, ts.Throwable());
    }

    /**
     * Only a throwable classage is checked against the unchecked exception types, and it returns
     * true at the first one it is a subtype of.
     */
    public boolean isUncheckedException()
    {
      if (isThrowable())
      {
        Collection c = ts.uncheckedExceptions();
        Iterator iter = c.iterator();
        while (iter.hasNext())
        {
            Type t = (Type) iter.next();
            if (ts.isSubtype(this, t))
                return true;
        }
      }
      return false;
    }

    /**
     * A classage has no source, no enclosing class and no package, so these queries return fixed
     * answers.
     */
    public Source fromSource() { return null; }

    public boolean isEnclosed(ClassType outer) { return false; }

    public boolean isEnclosedImpl(ClassType outer) { return false; }

    public boolean hasEnclosingInstance(ClassType encl) { return false; }

    public boolean hasEnclosingInstanceImpl(ClassType encl) { return false; }

    public void package_(polyglot.types.Package pkg) { }

    public polyglot.types.Package package_() { return null; }

    public void superType(Type type) { }

    public Type superType() { return null; }

    public void addInterface(Type intf) { }

    public List interfaces() { return java.util.Collections.EMPTY_LIST; }

    /**
     * The ClassType adders ignore their argument; classage members go through
     * addClassageConstructor, addClassageMethod and addClassageField instead.
     */
    public void addConstructor(ConstructorInstance ci) { }

    /**
     * Unlike interfaces() and methods(), which return empty lists, constructors(), fields() and
     * memberClasses() return null, so callers must check before iterating.
     */
    public List constructors() { return null; }

    public void addMethod(MethodInstance mi) { }

    public List methods() { return java.util.Collections.EMPTY_LIST; }

    public void addField(FieldInstance fi) { }

    public List fields() { return null; }

    public void addMemberClass(ClassType memberClass) { }

    public List memberClasses() { return null; }

    public ClassType memberClassNamed(String name) { return null; }

    public void flags(Flags flags) { }

    public Flags flags() { return Flags.NONE; }

    public void outer(ClassType outer) { }

    public ClassType outer() { return null; }

    public void kind(ClassType.Kind kind) { }

    /**
     * Always TOP_LEVEL, which agrees with isTopLevel returning true and with every nesting query
     * returning false.
     */
    public ClassType.Kind kind()
    {
      return ClassType.TOP_LEVEL;
    }

    public void inStaticContext(boolean inStaticContext) { }

    /**
     * Throws on every call, because there is no enclosing type to return.
     */
    public ReferenceType container()
    {
      throw new InternalCompilerError("Classages cannot have container " +
                                      "classes");
    }

    public boolean isTopLevel()
    {
      return true;
    }

    public boolean isInner() { return false; }

    public boolean isNested() { return false; }

    public boolean isInnerClass() { return false; }

    public boolean isMember() { return false; }

    public boolean isLocal() { return false; }

    public boolean isAnonymous() { return false; }

    public boolean inStaticContext() { return false; }

}
