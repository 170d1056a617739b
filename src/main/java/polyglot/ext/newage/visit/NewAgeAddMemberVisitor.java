/*
 * Builds the member tables of classage types during the add-member pass, then builds the types of
 * compound and rename declarations once a whole source file has been left. enterCall sends each
 * extension node to an addMemberEnter overload, which records the node in the current class or
 * facade scope of the NewAgeContext. Facade imports and exports, and the merging of facades while
 * forming compounds, add method-instance pairs to two maps. solveCons checks those pairs only
 * after every compound and rename type has been built. A classage is marked processed when it is
 * left, and a compound or rename is built only after the classages it names are processed.
 */
package polyglot.ext.newage.visit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import polyglot.ast.ClassDecl;
import polyglot.ast.Node;
import polyglot.ast.NodeFactory;
import polyglot.ast.SourceFile;
import polyglot.ast.TopLevelDecl;
import polyglot.ext.newage.ast.ClassageDecl;
import polyglot.ext.newage.ast.L_CompoundDecl;
import polyglot.ext.newage.ast.L_ConstructorDecl;
import polyglot.ext.newage.ast.L_FacadeDecl;
import polyglot.ext.newage.ast.L_FieldDecl;
import polyglot.ext.newage.ast.L_MethodDecl;
import polyglot.ext.newage.ast.L_RenameDecl;
import polyglot.ext.newage.types.L_FacadeType;
import polyglot.ext.newage.types.NewAgeContext;
import polyglot.ext.newage.types.NewAgeTypeSystem;
import polyglot.ext.newage.types.ParsedClassageType;
import polyglot.ext.newage.util.MixerPair;
import polyglot.ext.newage.util.NewAgeUtil;
import polyglot.frontend.Job;
import polyglot.types.MethodInstance;
import polyglot.types.SemanticException;
import polyglot.types.TypeSystem;
import polyglot.visit.AddMemberVisitor;
import polyglot.visit.NodeVisitor;

public class NewAgeAddMemberVisitor extends AddMemberVisitor {
    protected NewAgeTypeSystem ts;
    /**
     * Pairs returned by a facade's addImport or addExport, keyed by method instance; solveCons
     * requires each key to be a subtype method of its value.
     */
    protected HashMap subcons_atom = new HashMap();
    /**
     * Pairs gathered while forming compounds, from absorb and from
     * AllImportsSatisfiedByEitherSide; solveCons checks them the same way as subcons_atom.
     */
    protected HashMap subcons_compound = new HashMap();

    public NewAgeAddMemberVisitor(Job job, TypeSystem ts, NodeFactory nf) {
	super(job, ts, nf);
	this.ts = (NewAgeTypeSystem) ts;
    }

    /**
     * Returning this for a facade lets its field and method children be visited and added to it,
     * while fields, methods and constructors bypass their children. Other extension nodes return
     * this so that the base class's handling never sees them.
     */
    protected NodeVisitor enterCall(Node n) throws SemanticException {
	if (n instanceof L_FacadeDecl)
	    return addMemberEnter((L_FacadeDecl) n);
	if (n instanceof L_FieldDecl)
	    return addMemberEnter((L_FieldDecl) n);
	if (n instanceof L_MethodDecl)
	    return addMemberEnter((L_MethodDecl) n);
	if (n instanceof L_ConstructorDecl)
	    return addMemberEnter((L_ConstructorDecl) n);
	if (NewAgeUtil.isOurExtension(n))
	    return this;
	return super.enterCall(n);

    }

    // half-second pass has been added into the leaveCall in this extension
    // due to the compound-forming constaint,
    // the second pass is used to resolve the dependencies among compounds
    protected Node leaveCall(Node old, Node n, NodeVisitor v) throws SemanticException {
	// Extension nodes skip the base leaveCall and are passed through unchanged.
	Node n2 = null;
	if (!NewAgeUtil.isOurExtension(n))
	    n2 = super.leaveCall(old, n, v);
	else
	    n2 = n;

	// Marking a classage processed is what lets compounds and renames that name it be built in the
	// loop below.
	if (n2 instanceof ClassageDecl) {
	    ((ParsedClassageType) ((ClassageDecl) n2).type()).isProcessed(true);
	}

	// half-second pass
	if (n2 instanceof SourceFile) {
	    SourceFile sfn = (SourceFile) n2;
	    // Repeats until a full pass builds nothing. For example, with D = C + E listed before C =
	    // A + B, the first pass skips D and builds C, setting change; the second pass then builds
	    // D.
	    boolean change = true;
	    while (change) {
		change = false;
		for (Iterator i = sfn.decls().iterator(); i.hasNext();) {
		    TopLevelDecl d = (TopLevelDecl) i.next();
		    if (d instanceof L_CompoundDecl) {
			L_CompoundDecl compd = (L_CompoundDecl) d;
			ParsedClassageType t =
			    (ParsedClassageType) compd.type();
			if (t.isProcessed())
			    continue;
			ParsedClassageType lt = null;
			try {
			    // The cast sits inside the try, so a name that resolves to something other than a
			    // classage is also reported as not existing.
			    lt = (ParsedClassageType)
				ts.systemResolver().find(compd.left());
			} catch (Exception e) {
			    throw new SemanticException
				("illegal compound forming: "
				 + "classage "
				 + compd.left()
				 + " does not exist", d.position());
			}
			ParsedClassageType rt = null;
			try {
			    rt = (ParsedClassageType)
				ts.systemResolver().find(compd.right());
			} catch (Exception e) {
			    throw new SemanticException
				("illegal compound forming: "
				 + "classage "
				 + compd.right()
				 + " does not exist", d.position());
			}
			// Each constructType call sets the declaration's own type to processed, so it is
			// skipped by the continue on later passes and the loop ends.
			if (lt.isProcessed() && rt.isProcessed()) {
			    change = true;
			    d=(TopLevelDecl) constructType(compd);
			}
		    } else
		        if (d instanceof L_RenameDecl) {
			L_RenameDecl rd = (L_RenameDecl) d;
			ParsedClassageType t =
			    (ParsedClassageType) rd.type();
			if (t.isProcessed())
			    continue;
			ParsedClassageType t2 = null;
			try {
			    t2 = (ParsedClassageType)
				ts.systemResolver().find(rd.oldClassageName());
			} catch (Exception e) {
			    throw new SemanticException
				("illegal classage renaming: "
				 + "classage "
				 + rd.oldClassageName()
				 + " does not exist", d.position());
			}
			if (t2.isProcessed()) {
			    change = true;
			    d=(TopLevelDecl) constructType(rd);
			}
		    } // d instanceof L_RenameDecl
		} // for TopLevelDecls
	    } // while change

	    // Anything still unprocessed here never had its operands become processed. For example, A
	    // = B + C together with B = A + C can never be built. Every top-level declaration is
	    // assumed to be a ClassDecl.
	    for (Iterator i = sfn.decls().iterator(); i.hasNext();) {
		ClassDecl d = (ClassDecl) i.next();
		ParsedClassageType t = (ParsedClassageType) d.type();
		if (!t.isProcessed()) {
		    if (d instanceof L_CompoundDecl)
			throw new SemanticException
			    ("illegal compound forming: "
			     + " classage "
			     + t.name()
			     + " does not reduce due to cycles",
			     d.position());
		    if (d instanceof L_RenameDecl)
			throw new SemanticException
			    ("illegal classage renaming: "
			     + " classage "
			     + t.name()
			     + " does not reduce due to cycles",
			     d.position());
		}
	    }

	    // solve the remaining unsolved constraint

	    solveCons();
	    return sfn;
	} // instanceof SourceFile
	else
	    return n2;
    }

    /**
     * Checks the atom pairs first and then the compound pairs, giving each check a fresh empty
     * HashSet. It throws on the first failing pair.
     */
    protected void solveCons() throws SemanticException {
	for (Iterator i = subcons_atom.keySet().iterator(); i.hasNext();) {
	    MethodInstance key = (MethodInstance) i.next();
	    MethodInstance value =
		(MethodInstance) subcons_atom.get(key);
	    if (!ts.isSubtypeMethod(key, value, new HashSet()))
		throw new SemanticException
		    ("Method " + key.name() +
		     " forms an overriding case," +
		     " but default export does not have a signature being " +
		     " the subtype of the import");
	}
	for (Iterator i = subcons_compound.keySet().iterator(); i.hasNext();) {
	    MethodInstance key = (MethodInstance) i.next();
	    MethodInstance value =
		(MethodInstance) subcons_compound.get(key);
	    if (!ts.isSubtypeMethod(key, value, new HashSet()))
		throw new SemanticException
		    ("type mismatch at compound forming time: " +
		     "the import-export pair does not conform to the " +
		     "subtyping constraints");
	}
    }

    /**
     * Works on deep clones of both operands, so removing matched facades leaves the named classage
     * types intact. Same-named dynamic linkers and connectors are merged, then the mixers listed
     * in the mapping are paired. Whatever remains in either clone is absorbed whole into the
     * declaration's type.
     */
    protected Node constructType(L_CompoundDecl n) throws SemanticException {
	ParsedClassageType tresult = (ParsedClassageType) n.type();
	ParsedClassageType lt =
	    ((ParsedClassageType)
	     ts.systemResolver().find(n.left())).deepClone();
	ParsedClassageType rt =
	    ((ParsedClassageType)
	     ts.systemResolver().find(n.right())).deepClone();

	HashMap matchedDLs = lt.matchedFacades(rt, L_FacadeType.DLINKER);
	for (Iterator i = matchedDLs.keySet().iterator(); i.hasNext();) {
	    L_FacadeType ft1 = (L_FacadeType) i.next();
	    L_FacadeType ft2 = (L_FacadeType) matchedDLs.get(ft1);
	    // Acts as an exclusive-or: one side being a singleton and the other generative is
	    // rejected.
	    if (ft1.isSingleton() && !ft2.isSingleton()
		|| !ft1.isSingleton() && ft2.isSingleton())
		throw new SemanticException
		    ("illegal compound forming: "
		     + " pluggers with name "
		     + ft1.name()
		     + " must both be singleton or both be generative",
		     n.position());
	    if (!ts.AllImportsIdentical(ft1, ft2))
		throw new SemanticException
		    ("illegal compound forming: "
		     + " pluggers with name "
		     + ft1.name()
		     + " must have identical imports",
		     n.position());
	    if (!ts.NoSameNameExports(ft1, ft2))
		throw new SemanticException
		    ("illegal compound forming: "
		     + " pluggers with name "
		     + ft1.name()
		     + " have exports of the same name "
		     + " (ambiguous exports in the resulting plugger)",
		     n.position());
	    // The imports were just shown to be identical, so removing ft1's copy keeps the merged
	    // facade from taking each import twice.
	    for (Iterator p = ft1.importNames().iterator(); p.hasNext();) {
		ft1.removeMethod((String) p.next(), L_MethodDecl.IMPORT);
	    }

	    L_FacadeType retFt =
		ts.createL_FacadeType(null,
				      ft1.isSingleton(),
				      L_FacadeDecl.DLINKER,
				      ft1.name());
	    // absorb returns subtyping pairs produced by the merge, and these are checked later in
	    // solveCons.
	    subcons_compound.putAll(retFt.absorb(ft1));
	    subcons_compound.putAll(retFt.absorb(ft2));
	    tresult.addFacade(retFt);

	    // Removing the matched pair keeps the final absorb of lt and rt from copying these facades
	    // again.
	    lt.removeFacade(ft1.name(), L_FacadeType.DLINKER);
	    rt.removeFacade(ft2.name(), L_FacadeType.DLINKER);
	}

	HashMap matchedCTs = lt.matchedFacades(rt, L_FacadeType.CONNECTOR);
	for (Iterator i = matchedCTs.keySet().iterator(); i.hasNext();) {
	    L_FacadeType ft1 = (L_FacadeType) i.next();
	    L_FacadeType ft2 = (L_FacadeType) matchedCTs.get(ft1);
	    if (ft1.isSingleton() && !ft2.isSingleton()
		|| !ft1.isSingleton() && ft2.isSingleton())
		throw new SemanticException
		    ("illegal compound forming: "
		     + " connectors with name "
		     + ft1.name()
		     + " must both be singleton or both be generative",
		     n.position());
	    if (!ts.AllImportsIdentical(ft1, ft2))
		throw new SemanticException
		    ("illegal compound forming: "
		     + " connectors with name "
		     + ft1.name()
		     + " must have identical imports",
		     n.position());
	    if (!ts.NoSameNameExports(ft1, ft2))
		throw new SemanticException
		    ("illegal compound forming: "
		     + " connectors with name "
		     + ft1.name()
		     + " have exports of the same name "
		     + " (ambiguous exports in the resulting connector)",
		     n.position());

	    for (Iterator p = ft1.importNames().iterator(); p.hasNext();) {
		ft1.removeMethod((String) p.next(), L_MethodDecl.IMPORT);
	    }

	    L_FacadeType retFt =
		ts.createL_FacadeType(null,
				      ft1.isSingleton(),
				      L_FacadeDecl.CONNECTOR,
				      ft1.name());
	    subcons_compound.putAll(retFt.absorb(ft1));
	    subcons_compound.putAll(retFt.absorb(ft2));
	    tresult.addFacade(retFt);

	    lt.removeFacade(ft1.name(), L_FacadeType.CONNECTOR);
	    rt.removeFacade(ft2.name(), L_FacadeType.CONNECTOR);
	}

	// Each mapping entry names a mixer in the left operand and one in the right; both must exist.
	for (Iterator i = n.mapping().iterator(); i.hasNext();) {
	    MixerPair p = (MixerPair) i.next();
	    L_FacadeType ft1 = lt.sLinkerNamed(p.from());
	    L_FacadeType ft2 = rt.sLinkerNamed(p.to());
	    if (ft1 == null)
		throw new SemanticException
		    ("illegal compound forming:" +
		     "the specified mixer "
		     + p.from()
		     + " can not be found",
		     n.position());
	    if (ft2 == null)
		throw new SemanticException
		    ("illegal compound forming:" +
		     "the specified mixer "
		     + p.to()
		     + " can not be found",
		     n.position());
	    // With an as name, the two mixers merge into a new facade. Same-named imports must match
	    // here, whereas merged linkers and connectors need all of their imports to be identical.
	    if (p.as() != null) {
		// the constructed mixer is a singleton by default
		L_FacadeType retFt =
		    ts.createL_FacadeType(null,
					  true,
					  L_FacadeDecl.SLINKER,
					  p.as());
		if (!ts.AllSameNameImportsIdentical(ft1, ft2))
		    throw new SemanticException
			("illegal compound forming: "
			 + " mixer pairs with name "
			 + ft1.name()
			 + " and "
			 + ft2.name()
			 + " must have non-conflicting imports"
			 + " i.e., if two imports are of the same name,"
			 + " they must be identical",
			 n.position());
		if (!ts.NoSameNameExports(ft1, ft2))
		    throw new SemanticException
			("illegal compound forming: "
			 + " mixer pairs with name "
			 + ft1.name()
			 + " and "
			 + ft2.name()
			 + " have exports of the same name "
			 + " (ambiguous exports in the resulting mixer)",
			 n.position());
		subcons_compound.putAll(retFt.absorb(ft1));
		subcons_compound.putAll(retFt.absorb(ft2));
		tresult.addFacade(retFt);
	    } else {
		// no mixer is formed; the pair's imports must be
		// satisfied by either side
		if (!ts.AllImportsSatisfiedByEitherSide(ft1,
							ft2,
							subcons_compound))
		    throw new SemanticException
			("illegal compound forming: "
			 + " mixer pairs with name "
			 + ft1.name()
			 + " and "
			 + ft2.name()
			 + " have some import(s) unsatisfied",
			 n.position());
	    }

	    // Both mixers are removed whether or not a new mixer was formed, so neither survives into
	    // the result.
	    lt.removeFacade(ft1.name(), L_FacadeType.SLINKER);
	    rt.removeFacade(ft2.name(), L_FacadeType.SLINKER);
	}

	// Only the unmatched facades of each operand remain at this point.
	tresult.absorb(lt);
	tresult.absorb(rt);
	tresult.isProcessed(true);
	return n.type(tresult);
    }

    /**
     * Renames a facade in a deep clone of the old classage. One name may match a mixer, a dynamic
     * linker and a connector at once, and each kind found is renamed. An error is raised only when
     * none is found.
     */
    protected Node constructType(L_RenameDecl n) throws SemanticException {
	ParsedClassageType tresult = (ParsedClassageType) n.type();
	ParsedClassageType ot =
	    ((ParsedClassageType)
	     ts.systemResolver().find(n.oldClassageName())).deepClone();

	L_FacadeType fs = ot.sLinkerNamed(n.oldFacadeName());
	L_FacadeType fd = ot.dLinkerNamed(n.oldFacadeName());
	L_FacadeType fc = ot.connectorNamed(n.oldFacadeName());
	if (fs == null && fd == null && fc == null)
	    throw new SemanticException
		("illegal classage renaming: "
		 + " can not find classage interface "
		 + n.oldFacadeName()
		 + " in classage "
		 + ot.name(),
		 n.position());
	if (fs != null) {
	    ot.removeFacade(fs.name(), L_FacadeType.SLINKER);
	    // The renamed facade is taken from the return value of name, not from fs as it was before
	    // the call.
	    fs = fs.name(n.newFacadeName());
	    tresult.addFacade(fs);
	}
	if (fd != null) {
	    ot.removeFacade(fd.name(), L_FacadeType.DLINKER);
	    fd = fd.name(n.newFacadeName());
	    tresult.addFacade(fd);
	}
	if (fc != null) {
	    ot.removeFacade(fc.name(), L_FacadeType.CONNECTOR);
	    fc = fc.name(n.newFacadeName());
	    tresult.addFacade(fc);
	}
	tresult.absorb(ot);
	tresult.isProcessed(true);
	return n.type(tresult);
    }

    /**
     * Adds the facade's type to the enclosing classage, before its children are visited.
     */
    protected NodeVisitor addMemberEnter(L_FacadeDecl n)
	throws SemanticException {
	NewAgeContext c = (NewAgeContext) this.context();
	ParsedClassageType ct = (ParsedClassageType) c.currentClassScope();
	ct.addFacade(n.type());
	return this;
    }

    /**
     * LOCAL fields go to the classage, and CONNECTOR fields go to the store of the enclosing
     * facade. Any other kind is not recorded.
     */
    protected NodeVisitor addMemberEnter(L_FieldDecl n)
	throws SemanticException {
	NewAgeContext c = (NewAgeContext) this.context();
	if (n.kind() == L_FieldDecl.LOCAL) {
	    ParsedClassageType ct = (ParsedClassageType) c.currentClassScope();
	    ct.addClassageField(n.fieldInstance());
	} else if(n.kind() == L_FieldDecl.CONNECTOR) {
	    L_FacadeType lct = c.currentFacadeScope();
	    lct.addStore(n.fieldInstance());
	}
	return this.bypassChildren(n);
    }

    /**
     * LOCAL methods go to the classage. Imports and exports go to the enclosing facade, and the
     * constraint pairs that facade returns are kept for solveCons.
     */
    protected NodeVisitor addMemberEnter(L_MethodDecl n)
	throws SemanticException {
	NewAgeContext c = (NewAgeContext) this.context();
	if (n.kind() == L_MethodDecl.LOCAL) {
	    ParsedClassageType ct = (ParsedClassageType) c.currentClassScope();
	    ct.addClassageMethod(n.methodInstance());
	} else if (n.kind() == L_MethodDecl.IMPORT) {
	    L_FacadeType ft = c.currentFacadeScope();
	    HashMap cons = ft.addImport(n.methodInstance());
	    subcons_atom.putAll(cons);
	} else if (n.kind() == L_MethodDecl.EXPORT) {
	    L_FacadeType ft = c.currentFacadeScope();
	    HashMap cons = ft.addExport(n.methodInstance());
	    subcons_atom.putAll(cons);
	}
	return this.bypassChildren(n);
    }

    /**
     * A constructor must carry the classage's own name. Otherwise the classage is rejected before
     * anything is added.
     */
    protected NodeVisitor addMemberEnter(L_ConstructorDecl n)
	throws SemanticException {
	NewAgeContext c = (NewAgeContext) this.context();
	ParsedClassageType ct = (ParsedClassageType) c.currentClassScope();
	if (!n.name().equals(ct.name()))
	    throw new SemanticException("Illegal constructor: " +
					" the constructor within classage " +
					ct.name() + " has been defined " +
					"with some other name.");
	ct.addClassageConstructor(n.constructorInstance());
	return this.bypassChildren(n);
    }
}
