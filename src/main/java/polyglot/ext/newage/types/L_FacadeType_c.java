package polyglot.ext.newage.types;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import polyglot.ext.jl.types.Type_c;
import polyglot.ext.newage.ast.L_MethodDecl;
import polyglot.types.FieldInstance;
import polyglot.types.MethodInstance;
import polyglot.types.Resolver;
import polyglot.types.SemanticException;
import polyglot.types.Type;
import polyglot.util.Position;

/** L_FacadeType_c
 *
 *  implements L_FacadeType
 *  contains imports, exports, stores (see addImport, addExport, addStore
 *                                     for interface documentation)
 */

public class L_FacadeType_c extends Type_c implements L_FacadeType {

    /**
     * kind is always one of SLINKER, DLINKER or CONNECTOR and is compared by reference.
     */
    protected Kind kind;
    protected boolean isSingleton;
    protected String name;
    /**
     * Each map is keyed by member name, so one name holds at most one import, one export and one
     * store.
     */
    protected HashMap imports, exports, stores;  // HashMaps from names to method (imports, exports) or field (stores) instances.
    protected ParsedClassageType outer;

    public L_FacadeType_c(NewAgeTypeSystem ts, Position pos, boolean isSingleton, Kind kind, String name)
    {
      super(ts, pos);
      this.kind = kind;
      this.isSingleton = isSingleton;
      this.name = name;
      this.imports = new HashMap();
      this.exports = new HashMap();
      this.stores  = new HashMap();
    }
    
    public Kind kind() {
      return kind;
    }

    public boolean isSingleton() {
      return isSingleton;
    }

    public String name() {
      return name;  
    }

    public L_FacadeType name(String name) {
      // Returns a renamed copy and leaves this facade as it is; the member maps stay shared with
      // the copy.
      L_FacadeType_c n = (L_FacadeType_c) this.copy();
      n.name = name;
      return n;
    }

    public String fullName() {
      return name;  // For now, we use non-hierarchical names
    }

    public L_FacadeType deepClone() {
      // the maps are copied, the instances they hold are shared

      L_FacadeType_c n = (L_FacadeType_c) this.copy();
      // Cloning the maps lets the copy add or remove members without changing this facade's maps.
      n.imports = (HashMap) imports.clone();
      n.exports = (HashMap) exports.clone();
      n.stores  = (HashMap) stores.clone();
      return n;
    }

    // access methods for outer
    public ParsedClassageType outer() {
      return outer;
    }

    public void outer(ParsedClassageType outer) {
      this.outer = outer;
    }

    /**
     * Imports go in before exports, so if the context keeps only one method per name, which one
     * wins depends on this order.
     */
    public NewAgeContext addToContext(NewAgeContext c) {
      // add all stores, imports, and exports to context, returns modified version
      c = c.pushL_Facade(this);

      Iterator importIter = imports.values().iterator();
      while (importIter.hasNext()) {
        MethodInstance mi = (MethodInstance) importIter.next();
        c.addMethod(mi);
      }
      Iterator exportIter = exports.values().iterator();
      while (exportIter.hasNext()) {
        MethodInstance mi = (MethodInstance) exportIter.next();
        c.addMethod(mi);
      }
      Iterator storeIter = stores.values().iterator();
      while (storeIter.hasNext()) {
        FieldInstance fi = (FieldInstance) storeIter.next();
        c.addVariable(fi);
      }
      return c;
    }

    public Set importNames() {
      // Cloning first gives a key set that stays fixed when imports changes later.
      HashMap mMap = (HashMap) imports.clone();
      return mMap.keySet();
    }

    public boolean connectorParamPassingOK() {
      // False unless the facade object is a connector whose imported and exported
      // methods have no facade types among their formals or as their return types.

      if (kind != CONNECTOR) return false;

      // Any facade type, of any kind, in a signature rules the connector out, whether in formals
      // or in the return type.
      Iterator importIter = imports.values().iterator();
      while (importIter.hasNext()) {
        MethodInstance mi = (MethodInstance) importIter.next();
        Iterator formalIter = mi.formalTypes().iterator();
        while (formalIter.hasNext()) {
          Type t = (Type) formalIter.next();
          if (t instanceof L_FacadeType) return false;
        }
        if (mi.returnType() instanceof L_FacadeType) return false;
      }

      Iterator exportIter = exports.values().iterator();
      while (exportIter.hasNext()) {
        MethodInstance mi = (MethodInstance) exportIter.next();
        Iterator formalIter = mi.formalTypes().iterator();
        while (formalIter.hasNext()) {
          Type t = (Type) formalIter.next();
          if (t instanceof L_FacadeType) return false;
        }
        if (mi.returnType() instanceof L_FacadeType) return false;
      }
      return true;  
    }

    public boolean pluggerParamPassingOK() {
      // False unless the facade object is a plugger whose exported methods have no
      // plugger types among their formals and whose imported methods have no
      // plugger types as their return types.
      if (kind != DLINKER) return false;

      // Only plugger-kind facades count here; a mixer or connector type in a signature is allowed.
      Iterator exportIter = exports.values().iterator();
      while (exportIter.hasNext()) {
        MethodInstance mi = (MethodInstance) exportIter.next();
        Iterator formalIter = mi.formalTypes().iterator();
        while (formalIter.hasNext()) {
          Type t = (Type) formalIter.next();
	  if (t instanceof L_FacadeType && ((L_FacadeType) t).kind() == DLINKER) return false;
        }
      }

      Iterator importIter = imports.values().iterator();
      while (importIter.hasNext()) {
        MethodInstance mi = (MethodInstance) importIter.next();
        Type t = mi.returnType();
	if (t instanceof L_FacadeType && ((L_FacadeType) t).kind() == DLINKER) return false;
      }

      return true;
    }
      
    public HashMap addImport(MethodInstance mi) throws SemanticException {
      // if another import method with the same
      // name exists in this facade, throw appropriate exception.
      // otherwise, add the new MethodInstance.
      // Returned object is a HashMap mapping MethodInstances to
      // MethodInstances. It records pairs of methods that
      // must be merged as a result of overriding.
      HashMap result = new HashMap();
      // Duplicates are checked by name only, so two imports with different signatures but the same
      // name still clash.
      if (imports.containsKey(mi.name())) 
        throw new SemanticException(new StringBuffer().
                   append("Duplicate import method: ").
                   append(mi.name()).
                   append(" has been defined multiple times").toString());
      // Matching an existing export is overriding, which only singleton mixers and pluggers allow.
      if (exports.containsKey(mi.name())) {
        if (kind == CONNECTOR || !isSingleton)
          throw new SemanticException(new StringBuffer().
                   append("Overriding is not allowed ").
                   append("inside a connector (it is fine in mixers and pluggers").toString());
        // The map always runs from export to import; addExport uses the same direction, so callers
        // can merge both results.
        result.put(exports.get(mi.name()), mi);
      }
      imports.put(mi.name(), mi);
      return result;
    }

    public HashMap addExport(MethodInstance mi) throws SemanticException {
      // if another export method with the same
      // name exists in this facade, throw appropriate exception.
      // otherwise, add the new MethodInstance.
      // Returned object is a HashMap mapping MethodInstances to
      // MethodInstances. It records pairs of methods that
      // must be merged as a result of overriding.

      HashMap result = new HashMap();
      // A second export of the same name is rejected even when the signatures differ.
      if (exports.containsKey(mi.name())) 
        throw new SemanticException(new StringBuffer().
                   append("Duplicate export method: ").
                   append(mi.name()).
                   append(" has been defined multiple times").toString());
      if (imports.containsKey(mi.name())) {
        if (kind == CONNECTOR || !isSingleton)
          throw new SemanticException(new StringBuffer().
                   append("Overriding is not allowed ").
                   append("inside a connector (it is fine in mixers and pluggers").toString());
        // Key is the export and value the import, the same direction addImport uses.
        result.put(mi, imports.get(mi.name()));
      }
      exports.put(mi.name(), mi);
      return result;
    }

    public void addStore(FieldInstance fi) throws SemanticException {
      // if another store with the same name exists, throw exception
      // otherwise, add new store.

      if (stores.containsKey(fi.name())) 
        throw new SemanticException(new StringBuffer().
                   append("Duplicate per-connection store: ").
                   append("the following store within connector ").
                   append(name).
                   append(" has been defined multiple times").toString());
      stores.put(fi.name(), fi);
    }

    public MethodInstance importNamed(String name) {
      return (MethodInstance) imports.get(name);
    }

    public MethodInstance exportNamed(String name) {
      return (MethodInstance) exports.get(name);
    }

    public FieldInstance storeNamed(String name) {
      return (FieldInstance) stores.get(name);
    }

    public boolean isSubtype(L_FacadeType ft, Set cons) {
      // Returns true if "this" is a subtype of "ft",
      // given subtype hypotheses in cons.

      NewAgeTypeSystem ts = (NewAgeTypeSystem) typeSystem();

      // ft is assumed to be an L_FacadeType_c; any other implementation gives a
      // ClassCastException.
      L_FacadeType_c other = (L_FacadeType_c) ft;

      // Facades of different kinds are never subtypes of each other.
      if (! (other.kind.equals(kind))) return false;
      Iterator otherExportIter = other.exports.values().iterator();
      while (otherExportIter.hasNext()) {
        MethodInstance otherExport = (MethodInstance) otherExportIter.next();
        // Exports are covariant: this facade must offer every export of ft with a subtype method,
        // and may offer more.
        MethodInstance thisExport = exportNamed(otherExport.name());
        if (thisExport == null
            || ! ts.isSubtypeMethod(thisExport, otherExport, cons)) return false;
      }
      Iterator importIter = imports.values().iterator();
      while (importIter.hasNext()) {
        MethodInstance thisImport = (MethodInstance) importIter.next();
        // Imports are contravariant: each import this facade needs must be present in ft, and ft's
        // method must be a subtype of this one.
        MethodInstance otherImport = other.importNamed(thisImport.name());
        if (otherImport == null
            || ! ts.isSubtypeMethod(otherImport, thisImport, cons)) return false;
      }
      return true;
    }

    public HashMap matchedMethods(L_FacadeType other, L_MethodDecl.Kind thisKind, L_MethodDecl.Kind otherKind) {
      // Return maps from methods of this facade to methods of other facade
      // of given kinds having the same name.
      L_FacadeType_c otherC = (L_FacadeType_c) other;

      HashMap matches = new HashMap();
      // Any kind other than IMPORT selects the exports.
      HashMap thisMethods = (thisKind == L_MethodDecl.IMPORT) ? imports : exports;
      HashMap otherMethods = (otherKind == L_MethodDecl.IMPORT) ? otherC.imports : otherC.exports;
      Iterator nameIter = thisMethods.keySet().iterator();
      while (nameIter.hasNext()) {
        String mn = (String) nameIter.next();
        if (otherMethods.containsKey(mn)) {
          // Keys and values are method instances, not names; an empty map means no shared names.
          matches.put(thisMethods.get(mn), otherMethods.get(mn));
        }
      }
      return matches;
    }

    public void removeMethod(String name, L_MethodDecl.Kind kind) {
      // Any other kind leaves both maps as they are.
      if (kind == L_MethodDecl.IMPORT) imports.remove(name);
      else if (kind == L_MethodDecl.EXPORT) exports.remove(name);
    }

    /**
     * A duplicate or a forbidden override throws at that point, and the methods already added stay
     * in this facade.
     */
    public HashMap absorb(L_FacadeType ft0) throws SemanticException {
      // "this" must be a mixer or plugger.
      // Absorb ft0 into mixer/plugger by adding
      // its methods to it.
      L_FacadeType_c ft = (L_FacadeType_c) ft0;

      HashMap subcons = new HashMap();

      Iterator importIter = ft.imports.values().iterator();
      while (importIter.hasNext()) {
        MethodInstance mi = (MethodInstance) importIter.next();
        // Merging the override pairs from every call gives one export-to-import map for the whole
        // absorb.
        subcons.putAll(addImport(mi));
      }
      Iterator exportIter = ft.exports.values().iterator();
      while (exportIter.hasNext()) {
        MethodInstance mi = (MethodInstance) exportIter.next();
        subcons.putAll(addExport(mi));
      }
      return subcons;
    }

    public String translate(Resolver c) {
      return "SYS_I";  
    }

    public String toString() {
      String s = null;
      if (kind == SLINKER) s = new StringBuffer().append("mixer ").append(name).toString();
      else if (kind == DLINKER) s = new StringBuffer().append("plugger ").append(name).toString();
      else if (kind == CONNECTOR) s = new StringBuffer().append("connector ").append(name).toString();
      // Returns null only if kind is none of the three known values.
      return s;
    }

    // Type implementation
    public boolean isImplicitCastValidImpl(Type toType) {
      // The type system's isSubtype treats two facades as related only when they are the same
      // instance.
      return ts.isSubtype(this, toType);
    }
    public boolean isCanonical() { return true; }
    public boolean isThrowable() { return false; }
    public boolean isUncheckedException() { return false; }
}
