/*
 * Type-checks the classage extension's expressions: create, plugin, connect, disconnect, unplug,
 * facade and local calls, constructor calls and field accesses. leaveCall picks a check by node
 * class and, for calls and fields, by their kind. Each check reports a violation by throwing
 * SemanticException. Most checks first need the NewAgeContext to confirm the code is inside a
 * classage, then read the current class or current facade scope from it. Plugin and connect also
 * ask the type system to pair imports with exports and test each pair for method subtyping.
 */
package polyglot.ext.newage.visit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import polyglot.ast.Expr;
import polyglot.ast.New;
import polyglot.ast.Node;
import polyglot.ast.NodeFactory;
import polyglot.ast.TypeNode;
import polyglot.ext.newage.ast.L_Call;
import polyglot.ext.newage.ast.L_Connect;
import polyglot.ext.newage.ast.L_Create;
import polyglot.ext.newage.ast.L_Disconnect;
import polyglot.ext.newage.ast.L_Field;
import polyglot.ext.newage.ast.L_Plugin;
import polyglot.ext.newage.ast.L_Unplug;
import polyglot.ext.newage.types.L_FacadeType;
import polyglot.ext.newage.types.NewAgeContext;
import polyglot.ext.newage.types.NewAgeTypeSystem;
import polyglot.ext.newage.types.ParsedClassageType;
import polyglot.ext.newage.util.NewAgeUtil;
import polyglot.frontend.Job;
import polyglot.types.ConstructorInstance;
import polyglot.types.FieldInstance;
import polyglot.types.MethodInstance;
import polyglot.types.SemanticException;
import polyglot.types.Type;
import polyglot.types.TypeSystem;
import polyglot.visit.NodeVisitor;
import polyglot.visit.TypeChecker;

public class NewAgeTypeChecker extends TypeChecker 
{
  /**
   * Same object as the superclass's type system, typed to the extension so its classage queries
   * need no cast.
   */
  protected NewAgeTypeSystem ts;

  public NewAgeTypeChecker(Job job, TypeSystem ts, NodeFactory nf) {
    super(job, ts, nf);
    this.ts=(NewAgeTypeSystem) ts;
  }
    
  protected Node leaveCall(Node old, Node n, NodeVisitor v) throws SemanticException {
    if (n instanceof L_Create) {
      return typeCheckL_Create((L_Create) n);
    }  
    else if (n instanceof L_Plugin) {
      return typeCheckL_Plugin((L_Plugin) n);
    } 	     
    else if (n instanceof L_Connect) {
      return typeCheckL_Connect((L_Connect) n);
    }
    else if (n instanceof L_Call) {
      L_Call calln=(L_Call) n;
      // Facade kinds go to the facade lookup and the two constructor kinds to the constructor
      // check; any other kind is treated as a call to a local method of the current classage.
      if (calln.kind()==L_Call.SLINKER||calln.kind()==L_Call.DLINKER||calln.kind()==L_Call.CONNECTOR||calln.kind()==L_Call.PASSIVE)
	return typeCheckL_FacadeCall(calln);
      else 
	if (calln.kind()==L_Call.CONSTRUCTOR_THIS||calln.kind()==L_Call.CONSTRUCTOR_MEM)
	  return typeCheckL_ConstructorCall(calln);
	else 
	  return typeCheckL_LocalCall(calln);
    } 
    else if (n instanceof L_Disconnect) {
      return typeCheckL_Disconnect((L_Disconnect) n);
    } 
    else if (n instanceof L_Unplug) {
      return typeCheckL_Unplug((L_Unplug) n);
    }
    else if (n instanceof L_Field) {
      L_Field fdn=(L_Field) n;
      // Only connector fields are looked up in the facade scope; every other kind resolves as a
      // local field.
      if (fdn.kind()==L_Field.CONNECTOR)
	return typeCheckL_FacadeField(fdn);
      else 
	return typeCheckL_LocalField(fdn);
    }  
    else if (n instanceof New) 
      {
	New nn=(New) n;
	// Only a classage object type is rejected; a New for any other type falls through to the Java
	// check below.
	if (nn.objectType().type() instanceof ParsedClassageType)
	  throw new SemanticException("Compatibility error: can not use Java's new "
	    +"expression to create a classage; please use create expression instead"
	    ,n.position());
      }
    // Reached for nodes not matched above and for a New whose type is not a classage; extension
    // nodes that returned earlier skip the Java checks entirely.
    return super.leaveCall(old, n, v);
  }

  protected Node typeCheckL_Create(L_Create n) throws SemanticException {
    Type t=n.tn().type();
    if (t instanceof ParsedClassageType)
      {
	ParsedClassageType ct=(ParsedClassageType) t;
	// Argument types are gathered in order so constructorTyped can match them against the
	// classage's constructors.
	List argTypes=new ArrayList(n.arguments().size());
	Iterator i=n.arguments().iterator();
	while( i.hasNext() ) {
	  Expr e=(Expr) i.next();
	  argTypes.add(e.type());
	}
	ConstructorInstance ci=ct.constructorTyped(argTypes);
	if (ci==null)
	  throw new SemanticException("create expression:no proper constructor found"
				      ,n.position());
	// The result type is the classage itself, so the created objectage has that classage's type.
	return n.type(ct);
      } 
    else
      throw new SemanticException("type mismatch:create expression:"
				  +"objectages must be created out of classages",n.position());
  }
  
  protected Node typeCheckL_Plugin(L_Plugin n) throws SemanticException {
    NewAgeContext c=(NewAgeContext) context();
    // only used inside a classage
    if ( !c.isInsideClassage() )
      throw new SemanticException("The expression can only be used inside a classage", n.position());
    // only pluggers from the objectages
    Type t=n.target().type();
    if ( !(t instanceof ParsedClassageType) )
      throw new SemanticException("What is to be plugged in must be a classage", n.target().position());
    // the pluggers and mixers exist?
    L_FacadeType cifrom=((ParsedClassageType) c.currentClass()).dLinkerNamed(n.cfrom());
    L_FacadeType cito=((ParsedClassageType) t).sLinkerNamed(n.cto());
    if (  cifrom == null )
      throw new SemanticException(
				  "The first interface declared should be a plugger of the enclosing classage", 
				  n.position());
    if (  cito == null )
      throw new SemanticException("The second interface declared should be a mixer of classage "
				  +((ParsedClassageType)t).name(), n.position());
    // check if parameter passing conforms guidelines
    if ( ! cifrom.pluggerParamPassingOK() ) 
      throw new SemanticException(
				  "The declared plugger should not pass values of plug types upward"
				  +" from the plugin hierarchy", n.position());
    
    // check subtyping constraints
    HashMap cons=new HashMap();
    // The call fills cons with pairs of method instances, key to value, for the subtyping check
    // below; a false result is reported as unsatisfied imports.
    if ( !ts.AllImportsSatisfiedByEitherSide(cifrom,cito,cons) )
      throw new SemanticException(
				  "Some imports are not satisfied during plugin process", n.position());
    Iterator p=cons.keySet().iterator();
    while (p.hasNext())
      {
	MethodInstance mi=(MethodInstance) p.next();
	MethodInstance mj=(MethodInstance) cons.get(mi);
	// A fresh HashSet is passed for each pair, so nothing from one pair's subtyping check carries
	// over into the next.
	if ( !ts.isSubtypeMethod(mi,mj,new HashSet()) )
	  throw new SemanticException(
				      "The import-export pairs do not conform to the subtyping constraints. ",
				      n.position());
      }    
    // The expression takes the enclosing classage's plugger type, which unplug and plugger calls
    // later require of their target.
    return n.type(cifrom);
  }
    
  protected Node typeCheckL_Disconnect(L_Disconnect n) throws SemanticException {
    Type t=n.target().type();
    if ( !(t instanceof L_FacadeType) 
	 || ((L_FacadeType)t).kind()!=L_FacadeType.CONNECTOR )
      throw new SemanticException(
				  "type mismatch at the disconnect expression: values to be disconnected must have connection types",
				  n.target().position());
    // Only the target's type is checked; the node is returned with no type of its own set.
    return n;
  }
    
  protected Node typeCheckL_Unplug(L_Unplug n) throws SemanticException {
    Type t=n.target().type();
    // Mirrors disconnect, but the target must hold a plugger (DLinker) facade value.
    if ( !(t instanceof L_FacadeType)
	 || ((L_FacadeType)t).kind()!=L_FacadeType.DLINKER )
      throw new SemanticException(
				  "type mismatch at the unplug expression: values to be unplugged must have plug types",
				  n.target().position());
    return n;
  }
    
  protected Node typeCheckL_Connect(L_Connect n) throws SemanticException {
    NewAgeContext c=(NewAgeContext)context();
    // only used insider a classage
    if ( !c.isInsideClassage() ) 
      throw new SemanticException(
				  "The expression can only be used inside a classage", n.position());
    // only objectages can be connected
    Type t=n.target().type();
    if ( !(t instanceof ParsedClassageType) ) 
      throw new SemanticException("What is to be connected must be an objectage", n.target().position());
    // Unlike plugin, both sides are looked up among connectors: those of the enclosing classage
    // and those of the target objectage's classage.
    ParsedClassageType ct1=(ParsedClassageType) c.currentClass();
    ParsedClassageType ct2=(ParsedClassageType) t;
    // the connectors exist?
    L_FacadeType cifrom=ct1.connectorNamed(n.cfrom());
    L_FacadeType cito=ct2.connectorNamed(n.cto());
    if ( cifrom == null )
      throw new SemanticException(
				  "The first interface declared should be a connector of the enclosing classage", 
	n.position());
    if ( cito == null )
      throw new SemanticException(
				  "The second interface declared should be a connector of classage "
				  +((ParsedClassageType)t).name(), 
				  n.position());
    // check if parameter passing conforms guidelines
    if ( !cifrom.connectorParamPassingOK() )
      throw new SemanticException(
				  "The declared connector should not pass values of plug types or connection types",      
				  n.position()); 
    // check subtyping constraints
    HashMap cons=new HashMap();
    if ( !ts.AllImportsSatisfiedByEitherSide(cifrom,cito,cons) )
      throw new SemanticException(
				  "Some imports are not satisfied during connect process",
				  n.position());
    Iterator p=cons.keySet().iterator();
    while (p.hasNext())
      {
	MethodInstance mi=(MethodInstance) p.next();
	MethodInstance mj=(MethodInstance) cons.get(mi);
	if ( !ts.isSubtypeMethod(mi,mj,new HashSet()) )   
	  throw new SemanticException(
				      "The import-export pairs do not conform to the subtyping constraints. ",
				      n.position());
      } 
    return n.type(cifrom);
  }
  
  protected Node typeCheckL_FacadeCall(L_Call n) throws SemanticException {
    // only used insider a classage
    NewAgeContext c=(NewAgeContext)context();
    if ( !c.isInsideClassage() ) 
      throw new SemanticException(
				  "methods defined in a classage facade"
				  +"could only be invoked inside a classage",
				  n.position());
    L_FacadeType ft=null;
    // lookup in the mixers
    if ( n.kind()==L_Call.SLINKER )
      { 
	// For this kind the target is a type node, not an expression, and any singleton facade is
	// accepted whatever its kind.
	Type t=((TypeNode)n.target()).type();
	if ( !(t instanceof L_FacadeType) 
	     || !((L_FacadeType)t).isSingleton() ) 
	  throw new SemanticException(
				      "this expression can only be used to invoke a method defined in a mixer"+
				      ", or a singleton plugger"+
				      ", or a singleton connector",
				      n.position());
	ft=((L_FacadeType)t);
      } 
    else if ( n.kind()==L_Call.DLINKER )
      { 
	// lookup in the pluggers
	Type t=((Expr)n.target()).type();
	if ( !(t instanceof L_FacadeType) 
	     || ((L_FacadeType)t).kind()!=L_FacadeType.DLINKER ) 
	  throw new SemanticException(
				      "this expression can only be used to invoke a method defined in a plugger", 
				      n.position());
	ft=((L_FacadeType)t);
      } 
    else if ( n.kind()==L_Call.CONNECTOR )
      { 
	// lookup in the connectors
	Type t=((Expr)n.target()).type();
	if ( !(t instanceof L_FacadeType) 
	     || ((L_FacadeType)t).kind()!=L_FacadeType.CONNECTOR ) 
	  throw new SemanticException(
				      "this expression can only be used to invoke a method defined in a connector",
				      n.position());
	ft=((L_FacadeType)t);
      }
    else if ( n.kind()==L_Call.PASSIVE )
      { 
	// lookup in the current facade scope
	ft=c.currentFacadeScope();
      }
    
    String fn=null;
    // Imports are tried first, so a name that is both imported and exported resolves to the
    // import; the node's name is then rewritten with the helper for that side.
    MethodInstance mi=ft.importNamed(n.name());
    MethodInstance mj=ft.exportNamed(n.name());
    MethodInstance m;
    if ( mi != null )
      {
	fn=NewAgeUtil.nameImport(n.name());
	m=mi;
      }
    else if (mj !=null )
      {
	fn=NewAgeUtil.nameExport(n.name());
	m=mj;
      }
    else 
      throw new SemanticException("no proper facade method found");
    
    Iterator argit=n.arguments().iterator();
    Iterator fomit=m.formalTypes().iterator();
    // x as a parameter could take arguments of any subtype of x
    while ( argit.hasNext() && fomit.hasNext() )
      {
	Type ta=((Expr)argit.next()).type();
	Type tb=(Type)fomit.next();
	if ( !ts.isSubtype(ta,tb) )
	  throw new SemanticException(
				      "type mismatch at the invocation: the argument provided"+
				      " is not a subtyping of what is expected. ", 
				      n.position());
      }
    if ( argit.hasNext() || fomit.hasNext() )
      throw new SemanticException(
				  "type mismatch at the invocation: the number of arguments"+
				  " provided is different from what is expected. ",
				  n.position());
    // The call node gets the method instance, the rewritten name and the method's return type.
    return n.methodInstance(m).name(fn).type(m.returnType());
  }
  
  protected Node typeCheckL_LocalCall(L_Call n) throws SemanticException {
    // only used insider a classage
    NewAgeContext c=(NewAgeContext)context();
    if ( !c.isInsideClassage() ) 
      throw new SemanticException(
				  "classage local methodscould only be invoked inside a classage", 
				  n.position());
    ParsedClassageType t=(ParsedClassageType) c.currentClass();
    // The lookup is by name only; arity and argument types are checked afterwards against this one
    // method.
    MethodInstance mi=t.methodNamed(n.name());	
    if ( mi==null )
      throw new SemanticException(
				  "no proper local method found", n.position());
    Iterator argit=n.arguments().iterator();
    Iterator fomit=mi.formalTypes().iterator();
    // x as a parameter could take arguments of any subtype of x
    while ( argit.hasNext() && fomit.hasNext() )
      {
	Type ta=((Expr)argit.next()).type();
	Type tb=(Type)fomit.next();
	if ( !ts.isSubtype(ta,tb) )
	  throw new SemanticException(
				      "type mismatch at the invocation: the argument provided"
				      +" is not a subtyping of what is expected. ", 
				      n.position());
      }
    if ( argit.hasNext() || fomit.hasNext() )
      throw new SemanticException(
				  "type mismatch at the invocation: the number of arguments"
				  +" provided is different from what is expected. ",
				  n.position());
    return n.methodInstance(mi).type(mi.returnType());
  }
  
  protected Node typeCheckL_ConstructorCall(L_Call n) throws SemanticException {
    // only used insider a classage
    NewAgeContext c=(NewAgeContext)context();
    if ( !c.isInsideClassage() ) 
      throw new SemanticException(
				  "classage local methodscould only be invoked inside a classage", 
				  n.position());

    // A member constructor call is allowed only in compound and rename classages, and it must name
    // a classage they are built from. For example, in a compound of A and B a call naming A or B
    // passes while any other name fails; a rename accepts only its old name.
    if ( n.kind()==L_Call.CONSTRUCTOR_MEM){
      ParsedClassageType t0=(ParsedClassageType) c.currentClass();
      if ( t0.ckind()==ParsedClassageType.ATOM )
	throw new SemanticException(
				    "constructor invocation method only has one form"
				    +" when used in an atomic classage, the \"this\" call", 
				    n.position());
      if ( t0.ckind()==ParsedClassageType.COMPOUND 
	   && !t0.leftName().equals(n.name()) 
	   && !t0.rightName().equals(n.name()) )
	throw new SemanticException(
				    "illegal constructor invocation: the classage name being used"
				    +" must be of one of the two classages being used for compouding",
				    n.position());
      if ( t0.ckind()==ParsedClassageType.RENAME
	   && !t0.oldName().equals(n.name()) )
	throw new SemanticException(
				    "illegal constructor invocation: the classage name being used"
				    +" must be of the the classage being used for renaming",
				    n.position());
    }

    List argTypes=new LinkedList();
    Iterator argit=n.arguments().iterator();
    while (argit.hasNext()) {
      argTypes.add( ((Expr) argit.next()).type() );
    }
    
    ParsedClassageType t=null;
 
    if (n.kind()==L_Call.CONSTRUCTOR_THIS){
      t=(ParsedClassageType) c.currentClass();
    }
    else 
      if (n.kind()==L_Call.CONSTRUCTOR_MEM){
	// The named classage is found through the system resolver and cast to a classage type.
	t=(ParsedClassageType) ts.systemResolver().find(n.name());
      }
    // Only the existence of a matching constructor is checked; the node is returned unchanged with
    // no type set.
    ConstructorInstance ci=t.constructorTyped(argTypes);
    if (ci==null)
      throw new SemanticException(
				  "no proper constructor found", n.position());
    return n;
  }
  
  protected Node typeCheckL_FacadeField(L_Field n) throws SemanticException {
    // only used inside a classage
    NewAgeContext c=(NewAgeContext)context();
      if ( !c.isInsideClassage() ) 
	throw new SemanticException(
				    "access to a connector field"
				    +"could only be done inside a classage",
				    n.position());
      // Connector stores are resolved in the current facade scope, not in the enclosing classage.
      L_FacadeType ft=c.currentFacadeScope();
      FieldInstance fi=ft.storeNamed(n.name());	
      if ( fi==null )
	throw new SemanticException(
				    "no proper connector store found", n.position());
      return n.fieldInstance(fi).type(fi.type());
  }
  
  protected Node typeCheckL_LocalField(L_Field n) throws SemanticException {
    // only used inside a classage
    NewAgeContext c=(NewAgeContext)context();
      if ( !c.isInsideClassage() ) 
	throw new SemanticException(
				    "classage local fields"
				    +"could only be invoked inside a classage", 
				    n.position());
      ParsedClassageType t=(ParsedClassageType) c.currentClass();
      // Local fields resolve by name only in the current classage.
      FieldInstance fi=t.fieldNamed(n.name());	
      if ( fi==null )
	throw new SemanticException(
				    "no proper local field found", n.position());
      return n.fieldInstance(fi).type(fi.type());
  }
  
}
