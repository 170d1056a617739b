package polyglot.ext.newage.types;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import polyglot.ext.jl.types.TypeSystem_c;
import polyglot.ext.newage.ast.L_FacadeDecl;
import polyglot.ext.newage.ast.L_MethodDecl;
import polyglot.ext.newage.util.InterfaceRepository;
import polyglot.types.ConstructorInstance;
import polyglot.types.Context;
import polyglot.types.FieldInstance;
import polyglot.types.MethodInstance;
import polyglot.types.ProcedureInstance;
import polyglot.types.Type;
import polyglot.util.Position;

/**
 * Implementation of the type-system interface for NewAge.
 */

public class NewAgeTypeSystem_c extends TypeSystem_c implements NewAgeTypeSystem {

    protected InterfaceRepository infRepository;

    public NewAgeTypeSystem_c(InterfaceRepository infRepository)
    {
      super();
      this.infRepository = infRepository;
      infRepository.typeSystem(this);
    }

    /** Access method for the associated interface repository. */
    public InterfaceRepository infRepository() {
        return infRepository;
    }

    /** Create new lexical context. */
    public Context createContext() {
        return new NewAgeContext_c(this);
    }

    /** Create a classage type (bottom flavor). */
    public final ParsedClassageType createAtomClassageType(Position pos, String name, boolean isStartup) {
      return new ParsedClassageType_c(this, pos, name, isStartup);
    }

    /** Create a classage type (compound flavor). */
    public final ParsedClassageType createCompoundClassageType(Position pos, String name, String left, String right) {
      return new ParsedClassageType_c(this, pos, name, left, right);
    }

    /** Create a classage type (rename flavor). */
    public final ParsedClassageType createRenameClassageType(Position pos, String name, String oldClassageName) {
      return new ParsedClassageType_c(this, pos, name, oldClassageName);
    }

    /** Given a subtype, return the type at the top of its subtype hierarchy. */
    public final Type topType(Type t) {
      if (t instanceof ParsedClassageType) return createSYS_CLASSAGE();
      else if (t instanceof L_FacadeType) return createSYS_I();
      else return t;
    }

    /** Create the top classage type. */
    public final SYS_CLASSAGE createSYS_CLASSAGE() {
      return new SYS_CLASSAGE_c(this);
    }

    public final SYS_I createSYS_I() {
      return new SYS_I_c(this);
    }

    /** Create a linker-facade-format type */
    public final L_FacadeType createL_FacadeType(Position pos, boolean isSingleton, L_FacadeDecl.Kind kind, String name) {
      // The declaration kind is mapped to the facade kind; any other value falls through to
      // CONNECTOR.
      if (kind == L_FacadeDecl.SLINKER) return new L_FacadeType_c(this, pos, isSingleton, L_FacadeType.SLINKER, name);
      else if (kind == L_FacadeDecl.DLINKER) return new L_FacadeType_c(this, pos, isSingleton, L_FacadeType.DLINKER, name);
      else return new L_FacadeType_c(this, pos, isSingleton, L_FacadeType.CONNECTOR, name);
    }

    /**
     * A hypothesis that the classage named sub is a subtype of the classage named sup; it is
     * matched by name.
     */
    class ConsEntry {
      protected String sub, sup;
      ConsEntry(String sub, String sup) {
        this.sub = sub;
        this.sup = sup;
      }
      public String sub() { return sub; }
      public String sup() { return sup; }
    }

    public boolean isSubtype(Type ta, Type tb) {
      return isSubtype(ta, tb, new HashSet());
    }

    protected boolean isSubtype(Type ta, Type tb, Set cons) {
      // Subclassing ignores constraints, except that classage subclassing
      // respects constraints.

      if (ta instanceof L_FacadeType && tb instanceof L_FacadeType) return (ta == tb);

      // The clone keeps hypotheses added on one branch from reaching sibling checks; a cons that
      // is not a HashSet would throw here.
      cons = (HashSet)((HashSet) cons).clone();

      if (ta instanceof ParsedClassageType && tb instanceof ParsedClassageType) {
        ParsedClassageType cta = (ParsedClassageType) ta;
        ParsedClassageType ctb = (ParsedClassageType) tb;
        for (Iterator consIter = cons.iterator();consIter.hasNext();) {
          ConsEntry ce = (ConsEntry) consIter.next();
          // An assumed pair counts as proven, which ends recursive checks on self-referencing
          // classages.
          if (ce.sub().equals(cta.name()) && ce.sup().equals(ctb.name())) return true;
        }
        cons.add(new ConsEntry(cta.name(), ctb.name()));
        // The pair is assumed before recursing, for example A<:B while A<:B is still being
        // checked.
        return cta.isSubtype(ctb, cons);
      } else return super.isSubtype(ta, tb);
    }

    protected boolean callValid(ProcedureInstance prototype,
                                List argTypes, Set cons)
    {
      Iterator formalIter = prototype.formalTypes().iterator();
      Iterator argIter = argTypes.iterator();
      // Each argument must be a subtype of its formal; a count mismatch fails, so two formals
      // against three arguments gives false.
      while (formalIter.hasNext() && argIter.hasNext()) {
        Type formal = (Type) formalIter.next();
        Type arg = (Type) argIter.next();
        if (! isSubtype(arg, formal, cons))
          return false;
      }
      if (formalIter.hasNext() || argIter.hasNext())
        return false;
      return true;
    }

    public boolean callValid(ProcedureInstance prototype, List argTypes) {
      return callValid(prototype, argTypes, new HashSet());
    }

    public boolean isSubtypeMethod(MethodInstance mi, MethodInstance mj,
                             Set cons) {
        if (! mi.name().equals(mj.name())) {
            return false;
        }

        // The formals of mj act as the arguments to mi, so mi must accept them, and mi's return
        // type must be a subtype of mj's.
        return callValid(mi, mj.formalTypes(), cons) &&
            isSubtype(mi.returnType(), mj.returnType(), cons);
    }

    public boolean isSameMethod(MethodInstance a, MethodInstance b) {
        // Return types must match too, since the base check looks only at name and formals.
        return super.isSameMethod(a, b) &&
            a.returnType().equals(b.returnType());
    }

    protected boolean isEqualFieldType(FieldInstance a, FieldInstance b) {
      return a.equalsImpl(b);
    }

    public ConstructorInstance findBestConstructor(List acceptable) {
      ProcedureInstance pi = null;
      try {
        // Any failure, including no match or an ambiguity, yields null instead of an exception.
        pi = findProcedure(acceptable, null, Collections.EMPTY_LIST, null);
      }
      catch (Exception e) {
          return null;
      }
      return (ConstructorInstance) pi;
    }

    public boolean AllSameNameImportsIdentical(L_FacadeType ft1, L_FacadeType ft2) {
      // Return true if all methods of import type occuring in both ft1 and ft2 have the same type.

      Map matchedMs = ft1.matchedMethods(ft2, L_MethodDecl.IMPORT, L_MethodDecl.IMPORT);
      Iterator methodIter = matchedMs.keySet().iterator();
      while (methodIter.hasNext()) {
        MethodInstance md1 = (MethodInstance) methodIter.next();
        MethodInstance md2 = (MethodInstance) matchedMs.get(md1);
        if (!isSameMethod(md1, md2)) return false;
      }
      return true;
    }

    public boolean AllImportsIdentical(L_FacadeType ft1, L_FacadeType ft2) {
      // Return true if ft1 and ft2 have identical import methods for the same names.
      // No relation to subtyping.

      // Every import name of either facade must be matched by an import of the other.
      Map matchedMs = ft1.matchedMethods(ft2, L_MethodDecl.IMPORT, L_MethodDecl.IMPORT);
      // Matching counts equal to both import counts means the two name sets are the same, e.g.
      // {f,g} and {f,g}, but not {f} and {f,g}.
      if (matchedMs.size() == ft1.importNames().size() &&
          matchedMs.size() == ft2.importNames().size())
        return AllSameNameImportsIdentical(ft1, ft2);
      else return false;
    }

    public boolean NoSameNameExports(L_FacadeType ft1, L_FacadeType ft2) {
      Map matchedMs = ft1.matchedMethods(ft2, L_MethodDecl.EXPORT, L_MethodDecl.EXPORT);
      return matchedMs.isEmpty();
    }

    /**
     * cons may already hold entries before a false result, since it is filled while checking.
     */
    public boolean AllImportsSatisfiedByEitherSide(L_FacadeType ft1, L_FacadeType ft2, HashMap cons) {
      // Check gluing of objects ft1 and ft2 as part of mixing:
      // every name of an import method of either object must be present as
      // an export method in one of the two objects.
      // Also adds constraints to cons, mapping each export of the other object
      // to the import it satisfies.

      Iterator ft1ImportIter = ft1.importNames().iterator();
      while (ft1ImportIter.hasNext()) {
        String iname = (String) ft1ImportIter.next();
        MethodInstance mdimp = ft1.importNamed(iname);
        MethodInstance mdexp1 = ft1.exportNamed(iname);
        MethodInstance mdexp2 = ft2.exportNamed(iname);
        // An import satisfied by its own facade's export adds no constraint; only an export from
        // the other side does.
        if (mdexp1 == null && mdexp2 == null) return false;
        if (! (mdexp2 == null)) cons.put(mdexp2, mdimp);
      }
      Iterator ft2ImportIter = ft2.importNames().iterator();
      while (ft2ImportIter.hasNext()) {
        String iname = (String) ft2ImportIter.next();
        MethodInstance mdimp = ft2.importNamed(iname);
        MethodInstance mdexp1 = ft1.exportNamed(iname);
        MethodInstance mdexp2 = ft2.exportNamed(iname);
        if (mdexp1 == null && mdexp2 == null) return false;
        // Maps an export of ft1 to the ft2 import it satisfies, the reverse of the loop above.
        if (! (mdexp1 == null)) cons.put(mdexp1, mdimp);
      }

      return true;
    }
}
