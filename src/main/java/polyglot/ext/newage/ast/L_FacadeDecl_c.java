/*
 * Models a facade declaration, which is a mixer, plugger or connector depending on its kind, and
 * holds a list of field and method members. The query methods scan the members, and every modifier
 * returns a changed copy. addL_FacadeMember pairs an import with an export of the same name: it
 * removes the existing one, marks both overridden and appends it after the new member. absorb
 * folds each member of this facade into another facade through that same call. translate writes a
 * Java class that implements SYS_I plus one interface per method taken from the type system's
 * interface repository, then fixed helper members, then each member in order.
 */
package polyglot.ext.newage.ast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import polyglot.ast.Node;
import polyglot.ast.Term;
import polyglot.ext.jl.ast.Term_c;
import polyglot.ext.newage.types.L_FacadeType;
import polyglot.ext.newage.types.NewAgeContext;
import polyglot.ext.newage.types.NewAgeTypeSystem;
import polyglot.ext.newage.util.InterfaceRepository;
import polyglot.ext.newage.util.OneMethodInterface;
import polyglot.ext.newage.visit.NewAgeTranslator;
import polyglot.types.Context;
import polyglot.types.MethodInstance;
import polyglot.util.CodeWriter;
import polyglot.util.Position;
import polyglot.util.TypedList;
import polyglot.visit.CFGBuilder;
import polyglot.visit.NodeVisitor;
import polyglot.visit.Translator;

/**
 * Facade declaration node. Setters and visitChildren return modified copies and leave this node
 * unchanged.
 */
public class L_FacadeDecl_c extends Term_c implements L_FacadeDecl {
    protected Kind kind;
    protected boolean isSingleton;
    protected String name;
    /**
     * Holds only L_FacadeMember elements, checked by TypedList.copyAndCheck in the constructor and
     * in every rewrite; rewrites build a fresh ArrayList and re-wrap it rather than changing this
     * list in place.
     */
    protected List members;
    /**
     * Null until set through type(L_FacadeType); enterScope dereferences it, so it must be set
     * before scope entry.
     */
    protected L_FacadeType type;

    public Kind kind() {
        return kind;
    }
    public L_FacadeDecl kind(Kind kind) {
	L_FacadeDecl_c n = (L_FacadeDecl_c) copy();
	n.kind = kind;
	return n;
    }

    public boolean isSingleton() {
	return isSingleton;
    }

    public L_FacadeType type() {
	return this.type;
    }
    public L_FacadeDecl type(L_FacadeType type) {
	L_FacadeDecl_c n = (L_FacadeDecl_c) copy();
	n.type = type;
	return n;
    }

    public String name() {
	return this.name;
    }
    public L_FacadeDecl name(String name) {
	L_FacadeDecl_c n = (L_FacadeDecl_c) copy();
	n.name = name;
	return n;
    }

    /** Searches for connector fields and returns their names. */
    public Set fieldNames() {
	// Only L_FieldDecl members of kind CONNECTOR are collected; local fields and methods are
	// skipped, and duplicate names collapse in the set.
	HashSet hs = new HashSet();
	Iterator i = members.iterator();
	while (i.hasNext()) {
	    L_FacadeMember cmi = (L_FacadeMember) i.next();
	    if (cmi instanceof L_FieldDecl
		&& ((L_FieldDecl) cmi).kind() == L_FieldDecl.CONNECTOR)
		hs.add(((L_FieldDecl) cmi).name());
	}
	return hs;
    }

    /** Returns true if this facade has a method with the given name and kind */
    public boolean existsMethod(String name, L_MethodDecl.Kind kind) {
	Iterator i = members.iterator();
	while (i.hasNext()) {
	    Object o = i.next();
	    if (o instanceof L_MethodDecl) {
		L_MethodDecl md = (L_MethodDecl) o;
		if (md.kind() == kind
		    && md.name().equals(name))
		    return true;
	    }
	}
	return false;
    }

    /** Returns the method inside the facade with the given name and kind if
	such a method exists, null otherwise. */
    protected L_MethodDecl methodNamed(String name, L_MethodDecl.Kind kind) {
	// Returns the first match in member order, so later methods with the same name and kind are
	// never returned.
	Iterator i = members.iterator();
	while (i.hasNext()) {
	    Object o = i.next();
	    if (o instanceof L_MethodDecl) {
		L_MethodDecl md = (L_MethodDecl) o;
		if (md.kind() == kind && md.name().equals(name))
		    return md;
	    }
	}
	return null;
    }    

    /* Returns the set of names of the import methods inside the facade. */
    public Set importNames() {
	HashSet hs = new HashSet();
	Iterator i = members.iterator();
	while (i.hasNext()) {
	    Object o = i.next();
	    if (o instanceof L_MethodDecl) {
		L_MethodDecl md = (L_MethodDecl) o;
		if (md.kind() == L_MethodDecl.IMPORT) {
		    hs.add(md.name());
		}
	    }
	}
	return hs;
    }

    /** Returns matched pairs of methods from this facade and from the
	argument facade. */
    public HashMap matchedMethods(L_FacadeDecl n, L_MethodDecl.Kind kind1,
				  L_MethodDecl.Kind kind2) {
	// The cast requires the argument to be this implementation so its members can be read
	// directly; every pair is compared, and a later match in the argument for the same key
	// overwrites an earlier one. Example: kind1 IMPORT, kind2 EXPORT, this has import foo, the
	// argument has export foo, giving {import foo -> export foo}.
	L_FacadeDecl_c n2 = (L_FacadeDecl_c) n;
	HashMap hm = new HashMap();
	Iterator i = members.iterator();
	while (i.hasNext()) {
	    L_FacadeMember fmi = (L_FacadeMember) i.next();
	    Iterator j = n2.members.iterator();
	    while (j.hasNext()) {
		L_FacadeMember fmj = (L_FacadeMember) j.next();
		if (fmi instanceof L_MethodDecl
		    && fmj instanceof L_MethodDecl) {
		    L_MethodDecl mi = (L_MethodDecl) fmi;
		    L_MethodDecl mj = (L_MethodDecl) fmj;
		    if (mi.kind() == kind1
			&& mj.kind() == kind2
			&& mi.name().equals(mj.name()))
			hm.put(mi, mj);
		}
	    }
	}
	return hm;
    }
	
    /** Removes the methods inside the facade with the given name and kind. */
    public L_FacadeDecl removeMethod(String name, L_MethodDecl.Kind kind) {
	// Every matching method is removed, not just the first; the edits happen on a copied list, so
	// this node keeps its members.
	L_FacadeDecl_c n = (L_FacadeDecl_c) copy();
	List l = new ArrayList();
	l.addAll(members);
	Iterator i = l.iterator();
	while (i.hasNext()) {
	    L_FacadeMember fmi = (L_FacadeMember) i.next();
	    if (!(fmi instanceof L_MethodDecl))
		continue;
	    L_MethodDecl mi = (L_MethodDecl) fmi;
	    if (mi.kind() == kind && mi.name().equals(name))
		i.remove();
	}
	n.members = TypedList.copyAndCheck(l, L_FacadeMember.class, true);
	return n;
    }
	
    /** Adds a new L_FacadeMember to the member list */
    public L_FacadeDecl addL_FacadeMember(L_FacadeMember fm) {
	L_FacadeDecl_c n = (L_FacadeDecl_c) copy();
	// Holds the opposite-kind method of the same name once it has been taken out, so it can be
	// re-added after fm.
	L_MethodDecl other = null;

	// if fm matches a method of the opposite kind, mark both as
	// overridden and re-add the existing one after fm

	if (fm instanceof L_MethodDecl) {
	    L_MethodDecl md = (L_MethodDecl) fm;
	    if (md.kind() == L_MethodDecl.IMPORT) {
		// Example: adding import foo while export foo exists removes export foo from n and marks
		// both overridden, so the list ends [..., import foo, export foo].
		other = n.methodNamed(md.name(), L_MethodDecl.EXPORT);
		if (other != null) {
		    n = (L_FacadeDecl_c) n.removeMethod(md.name(),
							L_MethodDecl.EXPORT);
		    other = other.isOverridden(true);
		    fm = md.isOverridden(true);
		}
	    }

	    // Tests md, the unmarked original, so its kind is unchanged and at most one of the two
	    // branches runs.
	    if (md.kind() == L_MethodDecl.EXPORT) {
		other = n.methodNamed(md.name(), L_MethodDecl.IMPORT);
		if (other != null) {
		    n = (L_FacadeDecl_c) n.removeMethod(md.name(),
							L_MethodDecl.IMPORT);
		    other = other.isOverridden(true);
		    fm = md.isOverridden(true);
		}
	    }
	}

	// The new member goes after all existing ones, and a removed counterpart follows it, which
	// moves the counterpart to the end.
	List l = new ArrayList(n.members.size());
	l.addAll(n.members);
	l.add(fm);
	if (other != null)
	    l.add(other);

	n.members = TypedList.copyAndCheck(l, L_FacadeMember.class, true);
	return n;
    }

    public L_FacadeDecl absorb(L_FacadeDecl fn) {
	// Each call returns a new node, so fn is reassigned per member and the import/export pairing
	// applies to each one in turn; this node is not changed.
	Iterator i = members.iterator();
	while (i.hasNext())
	    fn = fn.addL_FacadeMember((L_FacadeMember) i.next());
	return fn;
    }
	    
    //
    // Boilerplate
    //
    
    public Node visitChildren(NodeVisitor v) {
	List members = visitList(this.members, v);
	// visitList returns the same list when no member changed, so this node is reused instead of
	// copied.
	if (members == this.members) return this;
	L_FacadeDecl_c n = (L_FacadeDecl_c) copy();
	n.members = TypedList.copyAndCheck(members, L_FacadeMember.class,
				   true);
	return n;
    }

    public Context enterScope(Context c) {
	// Adds the facade type's entries before the superclass scope handling; c must be a
	// NewAgeContext or the cast fails.
	c =  type.addToContext((NewAgeContext) c);
	return super.enterScope(c);
    }

    public L_FacadeDecl_c(Position pos, Kind kind, boolean isSingleton,
			  String name, List members) {
	super(pos);
	this.isSingleton = isSingleton;
	this.name = name;
        this.members = TypedList.copyAndCheck(members, L_FacadeMember.class, true);
	this.kind = kind;
    }

    public Term entry() { 
        // Flow starts at the first member, or at this node when there are no members.
        return listEntry(members, this);
    }

    public List acceptCFG(CFGBuilder v, List succs) {
        // Members are chained in list order and end at this node; the successors pass through
        // unchanged.
        v.visitCFGList(members, this);
        return succs;
    }

    public String toString() {
	String s = "";
	// The kind picks the keyword; a kind other than the three gives an empty header but still
	// prints members and the closing brace.
	if (kind == L_FacadeDecl.SLINKER)
	    s = "mixer " + name + " {";
	else if (kind == L_FacadeDecl.DLINKER)
	    s = "plugger " + name + " {";
	else if (kind == L_FacadeDecl.CONNECTOR)
	    s = "connector " + name + " {";
	Iterator i = members.iterator();
	while (i.hasNext()) {
	    L_FacadeMember e = (L_FacadeMember) i.next();
	    s = s + e.toString();
	    if (i.hasNext())
		s = s + "\n";
	}
        s = s + " } ";
        return s;
    }

    public void translate(CodeWriter w, Translator tr) {
	NewAgeTranslator ntr = (NewAgeTranslator) tr;
	NewAgeTypeSystem ts = (NewAgeTypeSystem) ntr.typeSystem();
	InterfaceRepository ir = ts.infRepository();

	w.write("class " + name);
	w.newline();
	w.write("    implements SYS_I");
	// One interface per method member, listed after SYS_I and separated by commas.
	List impls = oneMethodInterfaces(ir, ts);
	if (!impls.isEmpty()) {
	    w.write(", ");
	    w.begin(0);
	    Iterator i = impls.iterator();
	    while (i.hasNext()) {
		w.write(((OneMethodInterface) i.next()).name());
		if (i.hasNext()) {
		    w.write(",");
		    w.newline();
		}
	    }
	    w.end();
	}
		
	w.newline();
	w.begin(2);
	w.write("{");
	w.newline();
	// The generated class keeps its counterpart in other_ with a getter and setter; selfRemove
	// clears it and removes every StoreItem in store whose handle is this object, so store and
	// StoreItem must be in scope where the class is emitted.
	w.write("SYS_I other_;");
	w.newline(0);
	w.write("public SYS_I other_() { return other_; } ");
	w.newline(0);
	w.write("public void other_(SYS_I other) { this.other_ = other; } ");
	w.newline(0);
	w.write("public void selfRemove() {");
	w.newline(0);
	w.write("other_ = null;");
	w.newline(0);
	w.write("java.util.Iterator i__;");
	w.newline(0);
	w.write("for(i__ = store.iterator(); i__.hasNext();) {");
	w.newline(0);
	w.write("StoreItem si__ = (StoreItem) i__.next();");
	w.newline(0);
	w.write("if ( si__.handle == this) {");
	w.newline();
	w.write("i__.remove();");
	w.newline();
	// Closes, in turn, the if, the for loop and selfRemove.
	w.write("}}}");

	Iterator i = members.iterator();
	while (i.hasNext()) {
	    L_FacadeMember e = (L_FacadeMember) i.next();
	    print(e, w, tr);
	    if (i.hasNext())
		w.newline(0);
	}
	// Ends the indentation block opened by begin(2) before the closing brace.
	w.end();
	w.newline(0);
	w.write("}");
    }

    protected List oneMethodInterfaces(InterfaceRepository ir,
				     NewAgeTypeSystem ts) {
	List result = new LinkedList();
	Iterator i = members.iterator();
	while (i.hasNext()) {
	    L_FacadeMember fm = (L_FacadeMember) i.next();
	    if (fm instanceof L_MethodDecl) {
		L_MethodDecl md = (L_MethodDecl) fm;
		// Every method member of any kind adds an entry; ir.add returns the OneMethodInterface
		// whose name translate prints.
		MethodInstance mi = md.constructReposType(md.kind(), ts);
		result.add(ir.add(mi, true));
	    }
	}
	return result;
    }

}
