/*
 * Keeps one OneMethodInterface per distinct method, after each parameter type and the return type
 * pass through the type system's topType. add and getName search the entries in insertion order
 * for one matching the stripped method, and only on a miss create and append a new entry.
 * translate then writes out every collected entry. typeSystem must be called before strip, add,
 * addNoArg, getNameNoArg or getName, because they all read ts.
 */
package polyglot.ext.newage.util;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import polyglot.ext.newage.types.NewAgeTypeSystem;
import polyglot.frontend.TargetFactory;
import polyglot.types.Flags;
import polyglot.types.MethodInstance;
import polyglot.types.Type;

public class InterfaceRepository {
    /** NOTE: These are currently top-level interfaces. */
    protected List hs;
    protected NewAgeTypeSystem ts;

    public InterfaceRepository() { 
	hs = new LinkedList();
    }

    public void typeSystem(NewAgeTypeSystem ts) {
	this.ts = ts;
    }

    /**
     * Maps each formal type through topType into a new list and returns mi with those formals and
     * a mapped return type, so methods differing only in such types compare as the same.
     */
    public MethodInstance strip(MethodInstance mi) {
	List l = new LinkedList();
	for (Iterator i=mi.formalTypes().iterator(); i.hasNext(); ) {
	    Type t = (Type)i.next();
	    l.add(ts.topType(t));
	}
	Type retT = mi.returnType();
	return mi.formalTypes(l)
	         .returnType(ts.topType(retT));
    }

    /**
     * withException only affects a newly created entry; a match returns the existing entry even if
     * it was made with the other flag.
     */
    public OneMethodInterface add(MethodInstance mi, boolean withException) {
	mi = strip(mi);
	OneMethodInterface omi;
	for (Iterator i=hs.iterator(); i.hasNext(); ) {
	    omi = (OneMethodInterface)i.next();
	    if (omi.representsMethod(mi))
		return omi;
	}
	OneMethodInterface x = new OneMethodInterface(mi, withException);
	hs.add(x);
	return x;
    }

    /**
     * Builds a method with no formals, no exceptions and no flags in the container from
     * createSYS_I, so only the name tells two such methods apart.
     */
    public OneMethodInterface addNoArg(String name) {
	MethodInstance mi = ts.methodInstance(null,null, Flags.NONE,
					      ts.createSYS_I(),
					      name, Collections.EMPTY_LIST,
					      Collections.EMPTY_LIST);
	return add(mi, false);
    }

    public String getNameNoArg(String str) {
	MethodInstance mi = ts.methodInstance(null,null, Flags.NONE,
					      ts.createSYS_I(),
					      str, Collections.EMPTY_LIST,
					      Collections.EMPTY_LIST);
	return getName(mi, false);
    }

    /**
     * On a miss, add strips and searches once more before it creates the entry.
     */
    public String getName(MethodInstance mi, boolean withException) {
	OneMethodInterface omi;
	for (Iterator i=hs.iterator(); i.hasNext(); ) {
	    omi = (OneMethodInterface)i.next();
	    if (omi.representsMethod(strip(mi)))
		return omi.name();
	}
	return add(mi, withException).name();
    }

    /**
     * Writes one output per entry in creation order; an IOException stops the loop, leaving later
     * entries unwritten.
     */
    public void translate(TargetFactory tf, int outputWidth) throws IOException {
	OneMethodInterface omi;
	for (Iterator i=hs.iterator(); i.hasNext(); ) {
	    omi = (OneMethodInterface)i.next();
	    omi.translate(tf, outputWidth);
	}
    }
}
