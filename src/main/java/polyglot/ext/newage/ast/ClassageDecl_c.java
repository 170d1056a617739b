/*
 * Implements the classage node as an AST term whose member list holds only ClassageMember
 * elements. Methods that change the name, type or members copy the node first, so the receiver is
 * left as it was. Queries scan the members by kind to find local methods, local fields,
 * constructors and facades, and two classages can be merged or matched facade by facade. Entering
 * scope pushes the classage type on the NewAge context and registers each resolved facade type,
 * field and method. Translation prints, within that scope, a Java class that implements
 * SYS_CLASSAGE and one no-argument interface per facade, with a shared store, the printed members,
 * and per-facade factory methods whose names match those interfaces.
 */
package polyglot.ext.newage.ast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import polyglot.ast.ClassBody;
import polyglot.ast.ClassDecl;
import polyglot.ast.Node;
import polyglot.ast.Term;
import polyglot.ast.TypeNode;
import polyglot.ext.jl.ast.Term_c;
import polyglot.ext.newage.types.NewAgeContext;
import polyglot.ext.newage.types.NewAgeTypeSystem;
import polyglot.ext.newage.types.ParsedClassageType;
import polyglot.ext.newage.util.InterfaceRepository;
import polyglot.ext.newage.util.NewAgeUtil;
import polyglot.ext.newage.util.OneMethodInterface;
import polyglot.ext.newage.visit.NewAgeTranslator;
import polyglot.types.Context;
import polyglot.types.Flags;
import polyglot.types.ParsedClassType;
import polyglot.util.CodeWriter;
import polyglot.util.Position;
import polyglot.util.TypedList;
import polyglot.visit.CFGBuilder;
import polyglot.visit.NodeVisitor;
import polyglot.visit.Translator;

public class ClassageDecl_c extends Term_c implements ClassageDecl {

    protected String name;
    /**
     * Holds only ClassageMember elements, because every assignment goes through
     * TypedList.copyAndCheck.
     */
    protected List members;
    /**
     * Stays null until type(ParsedClassType) sets it on a copy; enterScope pushes whatever value
     * it holds.
     */
    protected ParsedClassageType type;
    /**
     * When true, translate declares the generated class public; otherwise it gets package access.
     */
    protected boolean isStartup;

    public ClassageDecl_c(Position pos, String name, List members, boolean isStartup) {
	super(pos);
	this.name = name;
	// The member list is copied and type-checked so that every element must be a ClassageMember.
	this.members = TypedList.copyAndCheck(members, ClassageMember.class, true);
	this.isStartup = isStartup;
    }

    public String name(){
	return this.name;
    }

    public boolean isStartup(){
	return isStartup;
    }

    /**
     * Renames a copy; the receiver keeps its old name.
     */
    public ClassDecl name(String name2) {
	ClassageDecl_c n = (ClassageDecl_c)copy();
	n.name = name2;
	return n;
    }

    /**
     * Collects the names of method members whose kind is LOCAL, comparing kinds by identity. The
     * set removes duplicates, so two local methods both named m yield just {m}. An empty member
     * list gives an empty set.
     */
    public Set localNames(){
	HashSet hs = new HashSet();
        Iterator i = this.members.iterator();
        while (i.hasNext()) {
	    ClassageMember cmi = (ClassageMember) i.next();
	    if(cmi instanceof L_MethodDecl){
		if ( ((L_MethodDecl)cmi).kind()==L_MethodDecl.LOCAL ){
		    hs.add( ((L_MethodDecl)cmi).name() );
		}
	    }
	}
	return hs;
    }

    /**
     * Same scan as localNames, but over field declarations of LOCAL kind.
     */
    public Set fieldNames(){
	HashSet hs = new HashSet();
        Iterator i = this.members.iterator();
        while (i.hasNext()) {
	    ClassageMember cmi = (ClassageMember) i.next();
	    if(cmi instanceof L_FieldDecl){
		if ( ((L_FieldDecl)cmi).kind()==L_FieldDecl.LOCAL ){
		    hs.add( ((L_FieldDecl)cmi).name() );
		}
	    }
	}
	return hs;
    }

    /**
     * Returns at the first constructor found; false when there are no members.
     */
    public boolean hasConstructors(){
	Iterator i = this.members.iterator();
	while (i.hasNext()) {
	    ClassageMember cmi = (ClassageMember) i.next();
	    if(cmi instanceof L_ConstructorDecl){
		return true;
	    }
	}
	return false;
    }

    public ParsedClassType type(){
	return this.type;
    }

    /**
     * Returns the same value as type(), so it is null until a type has been set.
     */
    public polyglot.types.Named declaration() { return type(); }

    /**
     * The cast needs a ParsedClassageType, so any other ParsedClassType throws ClassCastException;
     * only the copy receives the type.
     */
    public ClassDecl type(ParsedClassType t) {
	ClassageDecl_c n = (ClassageDecl_c)copy();
	n.type = (ParsedClassageType)t;
	return n;
    } 

    /**
     * Compares each member of this node with each member of n, so the cost is the product of the
     * two member counts. A pair is stored when both are facades of the requested kind with equal
     * names, keyed by this node's facade. If n holds two such facades with the same name, the
     * later one in n's list overwrites the earlier. Example: this has DLINKER A, and n has DLINKER
     * A and SLINKER A; asking for DLINKER maps this A to n's DLINKER A only.
     */
    public HashMap matchedFacades(ClassageDecl n, L_FacadeDecl.Kind kind) {
	HashMap hm = new HashMap();
	// n must be a ClassageDecl_c, because its members field is read directly.
	ClassageDecl_c n0 = (ClassageDecl_c)n;
	Iterator i = this.members.iterator();
        while (i.hasNext()) {
	    ClassageMember cmi = (ClassageMember) i.next();
	    Iterator j = n0.members.iterator();
	    while (j.hasNext()) {
		ClassageMember cmj = (ClassageMember) j.next();
		if( cmi instanceof  L_FacadeDecl && cmj instanceof  L_FacadeDecl ){
		    L_FacadeDecl fi = (L_FacadeDecl) cmi;
		    L_FacadeDecl fj = (L_FacadeDecl) cmj;
		    if(fi.kind() == kind && fj.kind() == kind && fi.name().equals(fj.name())){
			hm.put(fi, fj);
		    } 
		}
	    }
	}
	return hm;
    }

    /**
     * Works on a fresh list copy, so removal through the iterator leaves this node's members
     * intact. Every facade that matches both kind and name is dropped, not only the first, and all
     * other members keep their order. If nothing matches, the result is an equal copy.
     */
    public ClassageDecl removeFacade(String name, L_FacadeDecl.Kind kind) {
	ClassageDecl_c n = (ClassageDecl_c)copy();
	List l = new ArrayList();
	l.addAll(this.members);
	Iterator i = l.iterator();
        while (i.hasNext()) {
	    ClassageMember cmi = (ClassageMember) i.next();
	    if( ! ( cmi instanceof  L_FacadeDecl ) ){ continue ; }
	    L_FacadeDecl fi = (L_FacadeDecl) cmi;
	    if(fi.kind() == kind && fi.name().equals(name)){ i.remove(); }
	}
	n.members = TypedList.copyAndCheck(l, ClassageMember.class, true);
	return n;
    }

    public ClassageDecl addClassageMember(ClassageMember cm) {
	ClassageDecl_c n = (ClassageDecl_c)copy();
	// Capacity covers the existing members plus the one appended at the end.
	List l = new ArrayList(this.members.size() + 1);
	l.addAll(this.members);
	l.add(cm);
	n.members = TypedList.copyAndCheck(l, ClassageMember.class, true);
	return n;
    }

    /**
     * The result keeps this node's name, type and startup flag. This node's members come first,
     * then cn's, with no duplicates removed, so absorbing a classage into itself doubles every
     * member. cn must be a ClassageDecl_c.
     */
    public ClassageDecl absorb(ClassageDecl cn) {
	ClassageDecl_c cn0 = (ClassageDecl_c) cn;
	ClassageDecl_c n = (ClassageDecl_c)copy();
	List l = new ArrayList();
	Iterator i = this.members.iterator();
        while (i.hasNext()) {
	    ClassageMember cmi = (ClassageMember) i.next();
	    l.add(cmi);
	}
	Iterator i1 = cn0.members.iterator();
        while (i1.hasNext()) {
	    ClassageMember cmi = (ClassageMember) i1.next();
	    l.add(cmi);
	}
	n.members = TypedList.copyAndCheck(l, ClassageMember.class, true);
	return n;
    }

    /**
     * Visits each member, then stores the visited list, re-checked as ClassageMember elements, on
     * a copy.
     */
    public Node visitChildren(NodeVisitor v) {
	List members = visitList(this.members, v);
	ClassageDecl_c n = (ClassageDecl_c)copy();
	n.members = TypedList.copyAndCheck(members, ClassageMember.class, true);
	return n;
    }

    /**
     * Pushes the classage type first, so the registrations below land in the new scope, and passes
     * that context to super.enterScope. Facades add their type, fields their field instance and
     * methods their method instance. A member whose type or instance is still null is skipped
     * rather than registered. Other member kinds, such as constructors, add nothing.
     */
    public Context enterScope(Context c) {
	NewAgeContext nc = (NewAgeContext) c;
	nc = nc.pushClassage(this.type);
        Iterator i = members.iterator();
        while (i.hasNext()) {
	    ClassageMember cm = (ClassageMember) i.next();
	    if (cm instanceof  L_FacadeDecl) { 
		L_FacadeDecl n = (L_FacadeDecl) cm;
		if(n.type() == null) {continue;}
		nc.addNamed(n.type()); }
	    else if (cm instanceof  L_FieldDecl) {
		L_FieldDecl n = (L_FieldDecl) cm;
		if(n.fieldInstance() == null) {continue;}
		nc.addVariable(n.fieldInstance());
	    }
	    else if (cm instanceof  L_MethodDecl) {
		L_MethodDecl n = (L_MethodDecl) cm;
		if(n.methodInstance() == null) {continue;}
		nc.addMethod(n.methodInstance());
	    }
	}
	return super.enterScope(nc);
    }

    /**
     * Control flow starts at the first member's entry, or at this node when the list is empty.
     */
    public Term entry() {
	return listEntry(members, this);
    }

    /**
     * Members are chained in list order and then flow to this node; succs is returned unchanged.
     */
    public List acceptCFG(CFGBuilder v, List succs) {
	v.visitCFGList(members, this);
	return succs;
    }

    /**
     * Example: name Foo with members m1 and m2 gives "classage Foo {", then m1, a newline, m2 and
     * " } ".
     */
    public String toString() {
	String s = "classage " + name + " {"; 
	for (Iterator i = members.iterator(); i.hasNext(); ) {
	    ClassageMember e = (ClassageMember)i.next();
	    s +=  e.toString();
	    if (i.hasNext()) {
		s += "\n";
	    }
	}
	s += " } ";
	return s;
    }

    /**
     * Output order is a banner, the class header, the store support code, each member with its own
     * banner, then one auxiliary block per facade. The whole body sits inside a begin(2) block
     * that is closed before the final brace.
     */
    public void translate(CodeWriter w, Translator tr) {
	NewAgeTranslator ntr = (NewAgeTranslator) tr;
	NewAgeTypeSystem ts = (NewAgeTypeSystem) ntr.typeSystem();
	InterfaceRepository ir = ts.infRepository();
	NewAgeContext c = (NewAgeContext) ntr.context();
	// enterScope returns a new context, and the translator built on it replaces ntr, so members
	// print with this classage's facades, fields and methods visible.
	ntr = (NewAgeTranslator) ntr.context(enterScope(c));
	w.write("/********************************************************");
	w.newline();
	w.write(" *");
	w.newline();
	w.write(" * Classage Definition");
	w.newline();
	w.write(" * Name:" + name); 
	w.newline();
	w.write(" *");
	w.newline();
	w.write(" ********************************************************/");
	w.newline();
	// Only startup classages become public classes.
	if(this.isStartup) w.write("public ");
	w.write("class " + name);
	w.newline();
	w.write("    implements SYS_CLASSAGE");
	// One interface per facade in member order. The auxiliary loop below walks the same order, so
	// each interface name lines up with a factory method emitted later.
	List impls = this.oneMethodInterfaces(ir, ts);
	// With no facades, the header ends after SYS_CLASSAGE with no trailing comma.
	if(!impls.isEmpty()){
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
	// The generated store records each instance the new* factory methods create, as a StoreItem
	// tagged with the facade name.
	w.write("java.util.List store = new java.util.LinkedList();");
	w.newline();
	w.write("public java.util.List store() { return store; }");
	w.newline();
	// The generated lookup returns its argument only if that same instance, compared by reference,
	// is a store handle; otherwise it throws NewAgeException.
	w.write("public SYS_I identityIfExists(SYS_I x__)throws NewAgeException { ");w.newline(0);
	w.write("java.util.Iterator i__;");w.newline(0);
	w.write("for(i__ = store.iterator(); i__.hasNext();) {");w.newline(0);
	w.write("StoreItem si__ = (StoreItem) i__.next();");w.newline(0);
	w.write("if ( si__.handle == x__) {");w.newline();
	w.write("return x__;");w.newline();
	w.write("}}");w.newline();
	w.write("throw new NewAgeException (\" There is currently no live plugging/connection\");");w.newline();
	w.write("}");w.newline();

	for (Iterator i = members.iterator(); i.hasNext(); ) {
	    w.begin(0);
	    w.newline();
	    w.write("/******************************");
	    w.newline();
	    w.write(" *");
	    w.newline();
	    w.write(" * Classage Member Definition");
	    w.newline();
	    w.write(" *");
	    w.newline();
	    w.write(" *****************************/");
	    w.newline();
	    ClassageMember e = (ClassageMember)i.next();
	    print(e, w, ntr);
	    w.end();
	    w.newline();
	}
	// The kind picks the auxiliary code: SLINKER gets mixer code, DLINKER gets plugger code, and
	// any other kind gets connector code.
	Iterator i = members.iterator();
        while (i.hasNext()) {
	    ClassageMember cm = (ClassageMember) i.next();
	    if (!(cm instanceof  L_FacadeDecl)) { continue; } 
	    L_FacadeDecl fd = (L_FacadeDecl) cm;
	    if(fd.kind() == L_FacadeDecl.SLINKER){
		this.printSlinkerAux(w, fd);
	    }else if(fd.kind() == L_FacadeDecl.DLINKER){
		this.printDlinkerAux(w, fd);
	    }else{	
		this.printConnectorAux(w, fd);
	    }
	}	
	w.end();
	w.newline();
	w.write("}");
	w.newline();w.newline();w.newline();
    }

    /**
     * Builds each interface name from the facade kind and name. For example, DLINKER facade Foo
     * gives newPlugger_Foo, the method printDlinkerAux emits. Each name goes to the repository's
     * addNoArg, whose result translate casts to OneMethodInterface. Two facades with the same name
     * and kind lead to two calls with the same name.
     */
    protected List oneMethodInterfaces(InterfaceRepository ir, NewAgeTypeSystem ts){
	List result = new LinkedList();
	Iterator i = this.members.iterator();
	while (i.hasNext()) {
	    ClassageMember cm = (ClassageMember) i.next();
	    if( ! (cm instanceof  L_FacadeDecl) ) continue ;
 	    L_FacadeDecl fd = (L_FacadeDecl) cm;
	    String tn = null;
	    if(fd.kind() == L_FacadeDecl.SLINKER){ tn = "newMixer_" + fd.name(); }
	    else if(fd.kind() == L_FacadeDecl.DLINKER){ tn = "newPlugger_" + fd.name(); }
	    else{ tn = "newConnector_" + fd.name(); }
	    result.add(ir.addNoArg(tn));
	}
	return result;
    }

    /**
     * declaration of the slinker singleton
     */
    protected void printSlinkerAux(CodeWriter w, L_FacadeDecl fd){
	w.begin(0);
	w.newline();
	w.write("/******************************");
	w.newline();
	w.write(" *");
	w.newline();
	w.write(" * Classage Auxilary Method for Mixer Creation");
	w.newline();
	w.write(" *");
	w.newline();
	w.write(" *****************************/");
	w.newline();
	// The generated mixer factory always creates a new instance and records it in the store, with
	// no check for earlier instances.
	w.write("public SYS_I newMixer_"+fd.name()+" () throws NewAgeException {"); w.newline();
	w.write(fd.name()+" x_ = new "+fd.name()+"();"); w.newline();
	w.write("store.add(new StoreItem(\""+fd.name()+"\", x_ ));"); w.newline();
	w.write("return x_ ;");
	w.end();w.newline();w.write("}");w.newline();w.newline();w.newline();
	w.begin(0);
	w.write("/******************************");
	w.newline();
	w.write(" *");
	w.newline();
	w.write(" * Classage Auxilary Field for Mixers");
	w.newline();
	w.write(" *");
	w.newline();
	w.write(" *****************************/");
	w.newline();
	// Emitted for every slinker: a field, named by NewAgeUtil.nameSingleField, holding its own
	// instance created when the generated class is instantiated.
	w.write( "SYS_I " + NewAgeUtil.nameSingleField(fd.name()) + 
		 "= new " + fd.name() + "();");
	w.end();
	w.newline();w.newline();w.newline();
    }

    /**
     * declaration of the dlinker creation mehtod and, if dlinker is
     * singleton, declaration of the dlinker singleton and its creation
     * methods
     */ 	
    protected void printDlinkerAux(CodeWriter w, L_FacadeDecl fd){
	w.begin(0);
	w.write("/******************************");
	w.newline();
	w.write(" *");
	w.newline();
	w.write(" * Classage Auxilary Method for Plugger Creation");
	w.newline();
	w.write(" *");
	w.newline();
	w.write(" *****************************/");
	w.newline();
	w.write("public SYS_I newPlugger_"+fd.name()+" () throws NewAgeException {"); w.newline();
	// For a singleton, the generated method first scans the store and throws if any item already
	// has this facade's name, so only the first call succeeds. The emitted "}}}" closes the if,
	// the for and the enclosing block.
	if(fd.isSingleton()){
	    w.write("{");w.newline(0);
	    w.write("java.util.Iterator i__;");w.newline(0);
	    w.write("for(i__ = store.iterator(); i__.hasNext();) {");w.newline(0);
	    w.write("StoreItem si__ = (StoreItem) i__.next();");w.newline(0);
	    w.write("if ( si__.facade_name.equals(\""+fd.name()+"\")) {");w.newline();
	    w.write("throw new NewAgeException (\" Can not establish more than one plug to a singleton plugger\");");w.newline();
	    w.write("}}}");
	}
	w.newline();
	// Singleton and non-singleton paths both then create an instance, record it under the facade
	// name and return it.
	w.write(fd.name()+" x_ = new "+fd.name()+"();"); w.newline();
	w.write("store.add(new StoreItem(\""+fd.name()+"\", x_ ));"); w.newline();
	w.write("return x_ ;");
	w.end();w.newline();w.write("}");w.newline();w.newline();w.newline();
	// Only singleton pluggers get the extra field.
	if(fd.isSingleton()){
	    w.begin(0);
	    w.write("/******************************");
	    w.newline();
	    w.write(" *");
	    w.newline();
	    w.write(" * Classage Auxilary Field for Singleton Pluggers");
	    w.newline();
	    w.write(" *");
	    w.newline();
	    w.write(" *****************************/");
	    w.newline();
	    w.write( "SYS_I " + NewAgeUtil.nameSingleField(fd.name()) + 
		     "= new " + fd.name() + "();");
	    w.end();
	    w.newline();w.newline();w.newline();
	
	}
    }

    /** 
     * declaration of the connector access methods and, if connector is
     * singleton, declaration of the connector singleton and its access
     * methods
     */
    protected void printConnectorAux(CodeWriter w, L_FacadeDecl fd){
    	w.begin(0);
	w.write("/******************************");
	w.newline();
	w.write(" *");
	w.newline();
	w.write(" * Classage Auxilary Method for Connector Creation");
	w.newline();
	w.write(" *");
	w.newline();
	w.write(" *****************************/");
	w.newline();
	w.write("public SYS_I newConnector_"+fd.name()+" () throws NewAgeException {"); w.newline();
	// Same singleton guard as the plugger version, with a message about connections.
	if(fd.isSingleton()){
	    w.write("{");w.newline(0);
	    w.write("java.util.Iterator i__;");w.newline(0);
	    w.write("for(i__ = store.iterator(); i__.hasNext();) {");w.newline(0);
	    w.write("StoreItem si__ = (StoreItem) i__.next();");w.newline(0);
	    w.write("if ( si__.facade_name.equals(\""+fd.name()+"\")) {");w.newline();
	    w.write("throw new NewAgeException (\" Can not establish more than one connection to a singleton connector\");");w.newline();
	    w.write("}}}");
	}
	w.newline();
	w.write(fd.name()+" x_ = new "+fd.name()+"();"); w.newline();
	w.write("store.add(new StoreItem(\""+fd.name()+"\", x_ ));"); w.newline();
	w.write("return x_ ;");
	w.end();w.newline();w.write("}");w.newline();w.newline();w.newline();
	// As with pluggers, only singleton connectors get the extra field.
	if(fd.isSingleton()){
	    w.begin(0);
	    w.write("/******************************");
	    w.newline();
	    w.write(" *");
	    w.newline();
	    w.write(" * Classage Auxilary Field for Singleton Connectors");
	    w.newline();
	    w.write(" *");
	    w.newline();
	    w.write(" *****************************/");
	    w.newline();
	    w.write( "SYS_I " + NewAgeUtil.nameSingleField(fd.name()) + 
		     "= new " + fd.name() + "();");
	    w.end();
	    w.newline(); w.newline(); w.newline();
	
	}
    }


    /**
     * Classages carry no Java flags, and flags(Flags) ignores its argument and returns this node
     * unchanged.
     */
    public Flags flags() {
	return Flags.NONE;
    }

    public ClassDecl flags(Flags flags) {
	return this;
    }

    /**
     * A classage has no superclass, interfaces or ClassBody. These getters return null or a fresh
     * empty list, and their setters return this node unchanged.
     */
    public TypeNode superClass() {
	return null;
    } 

    public ClassDecl superClass(TypeNode superClass) {
	return this;
    }

    public List interfaces() {
	return new LinkedList();
    } 	    

    public ClassDecl interfaces(List interfaces) {
	return this;
    }

    public ClassBody body() {
	return null;
    }

    public ClassDecl body(ClassBody body) {
	return this;
    }  
}
