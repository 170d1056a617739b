/*
 * Emits Java source for NewAge programs. The constructor first writes fixed runtime support types.
 * translateSource then writes a file's imports and plain classages and registers compound and
 * rename declarations by name. translateNonAtomic repeatedly flattens any of these whose operands
 * are already classages into a new classage and translates it. Flattening is built from
 * NewAgeRenamer passes that give facades, fields, mixer methods and constructors fresh or mapped
 * names, so two classages can be absorbed into one without clashes; mixerMerge combines paired
 * mixer facades.
 */
package polyglot.ext.newage.visit;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import polyglot.ast.ClassDecl;
import polyglot.ast.Node;
import polyglot.ast.NodeFactory;
import polyglot.ast.SourceFile;
import polyglot.ast.TopLevelDecl;
import polyglot.ext.newage.ast.ClassageDecl;
import polyglot.ext.newage.ast.L_CompoundDecl;
import polyglot.ext.newage.ast.L_FacadeDecl;
import polyglot.ext.newage.ast.L_MethodDecl;
import polyglot.ext.newage.ast.L_RenameDecl;
import polyglot.ext.newage.ast.NewAgeNodeFactory;
import polyglot.ext.newage.types.NewAgeTypeSystem;
import polyglot.ext.newage.util.MixerPair;
import polyglot.ext.newage.util.NewAgeUtil;
import polyglot.frontend.Job;
import polyglot.frontend.TargetFactory;
import polyglot.types.Context;
import polyglot.types.TypeSystem;
import polyglot.util.CodeWriter;
import polyglot.util.ErrorInfo;
import polyglot.util.Position;
import polyglot.visit.Translator;

public class NewAgeTranslator extends Translator {

  public NewAgeTranslator(Job job, TypeSystem ts, NodeFactory nf, TargetFactory tf)
  {
    super(job, ts, nf, tf);
    // Running here writes the support types once per translator, before any source file is
    // handled.
    initOutput();
  }

  /**
   * Translates a child node by delegating to its del().translate().
   */
  public void print(Node parent, Node child, CodeWriter w) {
    child.del().translate(w, this);
  }

  /**
   * Writes the file's imports and each classage declared in it directly, then collects compound
   * and rename declarations by name so they can be flattened once the classages they use are known.
   */
  protected boolean translateSource(SourceFile sfn)
  {
    NewAgeTypeSystem ts2 = (NewAgeTypeSystem) ts;
    int outputWidth = job.compiler().outputWidth();
    Collection outputFiles  = job.compiler().outputFiles();

    try {
      File of = tf.outputFile(null, sfn.source());
      Context c = sfn.del().enterScope(context);
      String opfpath = of.getPath();
      // Only a path not ending in "$" is added to the compiler's list of output files; the file
      // itself is written either way.
      if (! opfpath.endsWith("$")) 
        outputFiles.add(of.getPath());
      Writer ofw = tf.outputWriter(of);
      CodeWriter w = new CodeWriter(ofw, outputWidth);
      // Maps each top-level name to its declaration; compound and rename entries are later
      // replaced by their flattened classages so further combinations can use them as operands.
      HashMap reg = new HashMap();
      Iterator i = sfn.imports().iterator();
      while (i.hasNext())
        ((Node) i.next()).del().translate(w, context(c));
      i = sfn.decls().iterator();
      while (i.hasNext()) {
        TopLevelDecl decl = (TopLevelDecl) i.next();
        if (decl instanceof ClassageDecl) {
          ClassageDecl cnode = (ClassageDecl) decl;
          // Plain classages are written at once, in source order; compounds and renames are
          // written only after the loop.
          cnode.del().translate(w, context(c));
          reg.put(cnode.name(), cnode);
        }
        else if (decl instanceof L_CompoundDecl || decl instanceof L_RenameDecl) {
          reg.put(((ClassDecl) decl).name(), decl);
        }
      }
      // Runs after every declaration of the file is registered, so an operand declared later in
      // the file is still found.
      translateNonAtomic(reg, w, context(c));
      ts2.infRepository().translate(tf, outputWidth);
      w.flush();
      ofw.close();
    } catch (IOException e) {
      // An I/O failure is reported through the error queue and the pass returns false instead of
      // throwing.
      job.compiler().errorQueue().enqueue(ErrorInfo.IO_ERROR,
      "I/O error while translating:"+e.getMessage());
      return false;
    }

    return true;

  }

  /**
   * Repeats passes over reg until a pass flattens nothing. A compound is ready when its left and
   * right names both map to classages, a rename when its old classage name does; a name missing
   * from reg yields null and is skipped. Example: with classages A and B, C = A+B and D = C+E, D
   * waits until C's entry has become a classage, in the same pass or the next depending on
   * iteration order. Entries that never become ready are never written.
   */
  protected void translateNonAtomic(HashMap reg, CodeWriter w, Translator tr) {
    boolean change = true;
    while (change) {
      change = false;
      Iterator i = reg.values().iterator();
      while (i.hasNext()) {
        ClassDecl n = (ClassDecl) i.next();
        if (n instanceof L_CompoundDecl) {
          L_CompoundDecl n2 = (L_CompoundDecl) n;
          ClassDecl ln = (ClassDecl) reg.get(n2.left());
          ClassDecl rn = (ClassDecl) reg.get(n2.right());
          if (ln instanceof ClassageDecl && rn instanceof ClassageDecl) { 
            change = true;
            ClassageDecl n3 = flattenCompound(n2, reg);
            // Replacing the value of an existing key is not a structural change to a HashMap, so
            // the iteration over values() carries on; the entry now holds a classage and is not
            // flattened again.
            reg.put(n2.name(), n3);
	    n3.del().translate(w, tr);
          }
        }
        else if (n instanceof L_RenameDecl) {
          L_RenameDecl n2 = (L_RenameDecl) n;
          ClassDecl on = (ClassDecl) reg.get(n2.oldClassageName());
          if (on instanceof ClassageDecl) { 
            change = true;
            ClassageDecl n3 = flattenRename(n2, reg);
            // n3 carries the rename declaration's own name, so this also overwrites the existing
            // entry.
            reg.put(n3.name(), n3);
	    n3.del().translate(w, tr);
          }
        }
      }
    }
  }

  /**
   * Writes six fixed support types, each to its own output named after the type. An IOException
   * stops writing at the failing file and is reported to the error queue, not thrown.
   */
  protected void initOutput()
  {
    try {
      int outputWidth = job.compiler().outputWidth();
      Writer ofw = tf.outputWriter(null, "SYS_CLASSAGE", null);
      CodeWriter w = new CodeWriter(ofw, outputWidth);
      w.begin(2);
      w.write("interface SYS_CLASSAGE {");
      w.newline(0);
      w.write("java.util.List store();");
      w.end();
      w.newline(0);
      w.write("}");
      w.flush();
      ofw.close();

      ofw = tf.outputWriter(null, "SYS_I", null);
      w = new CodeWriter(ofw, outputWidth);
      w.begin(2);
      w.write("interface SYS_I {");
      w.newline(0);
      w.write("SYS_I other_();");
      w.newline(0);
      w.write("void other_(SYS_I other);");
      w.newline(0);
      w.write("void selfRemove();");
      w.end();
      w.newline(0);
      w.write("}");
      w.flush();
      ofw.close();

      ofw = tf.outputWriter(null, "SYS_AUXPLUG", null);
      w = new CodeWriter(ofw, outputWidth);
      w.begin(2);
      w.write("interface SYS_AUXPLUG {");
      w.newline(0);
      w.write("SYS_I invoke__() throws NewAgeException;");
      w.end();
      w.newline(0);
      w.write("}");
      w.flush();
      ofw.close();

      ofw = tf.outputWriter(null, "SYS_AUXCONNECT", null);
      w = new CodeWriter(ofw, outputWidth);
      w.begin(2);
      w.write("interface SYS_AUXCONNECT {");
      w.newline(0);
      w.write("SYS_I invoke__(SYS_CLASSAGE x) throws NewAgeException;");
      w.end();
      w.newline(0);
      w.write("}");
      w.flush();
      ofw.close();

      ofw = tf.outputWriter(null, "NewAgeException", null);
      w = new CodeWriter(ofw, outputWidth);
      w.begin(2);
      w.write("class NewAgeException extends java.lang.Exception {");
      w.newline(0);
      w.write("NewAgeException(String s){ super(s);}");
      w.newline(0);
      w.write("}");
      w.flush();
      ofw.close();

      ofw = tf.outputWriter(null, "StoreItem", null);
      w = new CodeWriter(ofw, outputWidth);
      w.begin(2);
      w.write("class StoreItem {");
      w.newline(0);
      // No newline follows the constructor, so it and the handle field share one output line.
      w.write("StoreItem(String facade_name, SYS_I handle) { this.facade_name = facade_name; this.handle = handle; }");
      w.write("SYS_I handle;");
      w.newline(0);
      w.write("String facade_name;");
      w.newline(0);
      w.write("}");
      w.flush();
      ofw.close();

    } catch (IOException e) {
      job.compiler().errorQueue().enqueue(ErrorInfo.IO_ERROR,
      "I/O error while translating: "+e.getMessage());
    }
  }

  /**
   * Builds a classage with the rename's name, constructors and type, then absorbs a copy of the
   * old classage in which the old facade name becomes the new one and its constructors become
   * local methods under a fresh name. Constructor-member calls in the new constructors that name
   * the old classage are redirected to that fresh name.
   */
  protected ClassageDecl flattenRename(L_RenameDecl n, HashMap reg) {
    NewAgeNodeFactory nf2 = (NewAgeNodeFactory) nf;
    ClassageDecl result = nf2.ClassageDecl(n.position(), n.name(), n.constrs(), false);
    result = (ClassageDecl) result.type(n.type());
    ClassageDecl oldn = (ClassageDecl) reg.get(n.oldClassageName());
    oldn = (ClassageDecl) oldn.visit(
      new NewAgeRenamer(NewAgeRenamer.FACADE, n.oldFacadeName(), n.newFacadeName()));
    String freshconstr_name = NewAgeUtil.freshname();
    oldn = (ClassageDecl) oldn.visit(
      new NewAgeRenamer(NewAgeRenamer.CONSTR_NAME, oldn.name(), freshconstr_name, (NewAgeNodeFactory) nf, (NewAgeTypeSystem) ts));
    // oldn.name() is the old classage's name, so calls in the new constructors to its constructor
    // reach the fresh local method.
    result = (ClassageDecl) result.visit(
      new NewAgeRenamer(NewAgeRenamer.CONSTR_BODY, oldn.name(), freshconstr_name, (NewAgeNodeFactory) nf, (NewAgeTypeSystem) ts));
    oldn = (ClassageDecl) oldn.visit(
      new NewAgeRenamer(NewAgeRenamer.FACADE, n.oldFacadeName(), n.newFacadeName()));
    result = result.absorb(oldn);
    return result;
  }

  /**
   * Merges the compound's left and right classages into a new classage with the compound's name,
   * constructors and type. It merges matched DLINKER facades, then CONNECTOR facades, then SLINKER
   * facades after the compound's mapping renames, and finally absorbs whatever is left. Each
   * merged pair is removed from ln and rn, so the final absorb adds only unmatched members. The
   * renamed copies are held in the locals ln and rn.
   */
  protected ClassageDecl flattenCompound(L_CompoundDecl n, HashMap reg) {
    NewAgeNodeFactory nf2 = (NewAgeNodeFactory) nf;
    ClassageDecl result = nf2.ClassageDecl(n.position(), n.name(), n.constrs(), false);
    result = (ClassageDecl) result.type(n.type());
    ClassageDecl ln = (ClassageDecl) reg.get(n.left());
    ClassageDecl rn = (ClassageDecl) reg.get(n.right());

// DLINKER PROCESSING - BEGIN
    HashMap matchedDLs = ln.matchedFacades(rn, L_FacadeDecl.DLINKER);
    Iterator i = matchedDLs.keySet().iterator();
    while (i.hasNext()) {
      L_FacadeDecl fn1 = (L_FacadeDecl) i.next();
      L_FacadeDecl fn2 = (L_FacadeDecl) matchedDLs.get(fn1);

      // A new empty facade with the left one's kind, singleton flag and name receives both sides;
      // the left side's import methods are removed first, so only the right side's imports enter
      // the merge.
      L_FacadeDecl fn = nf2.L_FacadeDecl(n.position(), L_FacadeDecl.DLINKER, fn1.isSingleton(), fn1.name(), Collections.EMPTY_LIST);
      Iterator p = fn1.importNames().iterator();
      while (p.hasNext()) {
        String iname = (String) p.next();
        fn1 = fn1.removeMethod(iname, L_MethodDecl.IMPORT);
      } 
      fn = fn.absorb(fn1);
      fn = fn.absorb(fn2);

      result = result.addClassageMember(fn);

      // removeMethod keeps the facade's name, so fn1.name() still finds it in ln.
      ln = ln.removeFacade(fn1.name(), L_FacadeDecl.DLINKER); 
      rn = rn.removeFacade(fn2.name(), L_FacadeDecl.DLINKER); 
    }

// CONNECTOR PROCESSING - BEGIN
// all connector fields get fresh names when flattening
    HashMap matchedCLs = ln.matchedFacades(rn, L_FacadeDecl.CONNECTOR);
    i = matchedCLs.keySet().iterator();
    while (i.hasNext()) {
      L_FacadeDecl fn1 = (L_FacadeDecl) i.next();
      L_FacadeDecl fn2 = (L_FacadeDecl) matchedCLs.get(fn1);

      // Every connector field on both sides gets its own fresh name before merging, so same-named
      // fields in the two facades cannot collide; each rename also updates accesses inside that
      // facade.
      Iterator p = fn1.fieldNames().iterator();
      while (p.hasNext()) {  
        String freshn = NewAgeUtil.freshname();
        fn1 = (L_FacadeDecl) fn1.visit(new NewAgeRenamer(NewAgeRenamer.CONNECTORFIELD, (String) p.next(), freshn));
      }
      p = fn2.fieldNames().iterator();
      while (p.hasNext()) {  
        String freshn = NewAgeUtil.freshname();
        fn2 = (L_FacadeDecl) fn2.visit(new NewAgeRenamer(NewAgeRenamer.CONNECTORFIELD, (String) p.next(), freshn));
      }

      L_FacadeDecl fn = nf2.L_FacadeDecl(n.position(), L_FacadeDecl.CONNECTOR, fn1.isSingleton(), fn1.name(), Collections.EMPTY_LIST);
      Iterator p2 = fn1.importNames().iterator();
      while (p2.hasNext()) {
        String iname = (String) p2.next();
        fn1 = fn1.removeMethod(iname, L_MethodDecl.IMPORT);
      }
      fn = fn.absorb(fn1);
      fn = fn.absorb(fn2);

      result = result.addClassageMember(fn);

      ln = ln.removeFacade(fn1.name(), L_FacadeDecl.CONNECTOR); 
      rn = rn.removeFacade(fn2.name(), L_FacadeDecl.CONNECTOR); 
    }

// SLINKER PROCESSING - BEGIN
// each mapped facade pair is given a shared fresh name; names from
// "As" clauses are remembered to be restored at the end.
    HashMap aConvFacade = new HashMap();
    // Example: a mapping pair from X to Y with as Z renames X in the left classage and Y in the
    // right to one fresh name F, so the two facades match by name below, and records F to Z for
    // the final step.
    i = n.mapping().iterator();
    while (i.hasNext()) {
      MixerPair p = (MixerPair) i.next();
      String freshn = NewAgeUtil.freshname(); 
      ln = (ClassageDecl) ln.visit(new NewAgeRenamer(NewAgeRenamer.FACADE, p.from(), freshn));
      rn = (ClassageDecl) rn.visit(new NewAgeRenamer(NewAgeRenamer.FACADE, p.to(), freshn));
      if (p.as() != null) aConvFacade.put(freshn, p.as());
    }
    // Matching runs after the mapping renames, so mapped facades pair up by their shared fresh
    // name.
    HashMap matchedSLs = ln.matchedFacades(rn, L_FacadeDecl.SLINKER);
    i = matchedSLs.keySet().iterator(); 
    while (i.hasNext()) {
      L_FacadeDecl fn1 = (L_FacadeDecl) i.next();
      L_FacadeDecl fn2 = (L_FacadeDecl) matchedSLs.get(fn1);
      HashMap matchedMs = fn1.matchedMethods(fn2, L_MethodDecl.IMPORT, L_MethodDecl.EXPORT);

      Iterator p = matchedMs.keySet().iterator();
      while (p.hasNext()) { // give a fresh name to methods exported by fn1 and imported by fn2
        L_MethodDecl md1 = (L_MethodDecl) p.next();
        // A left export that meets a right import gets one fresh name on both sides; the right
        // rename is applied to the whole right classage so its calls follow too.
        if (fn2.existsMethod(md1.name(), L_MethodDecl.IMPORT) &&
            fn1.existsMethod(md1.name(), L_MethodDecl.EXPORT)) { 
              String freshn = NewAgeUtil.freshname();
              fn1 = (L_FacadeDecl) fn1.visit(new NewAgeRenamer(NewAgeRenamer.SLINKERMETHOD, fn1.name(), md1.name(), freshn));
              rn = (ClassageDecl) rn.visit(new NewAgeRenamer(NewAgeRenamer.SLINKERMETHOD, fn2.name(), md1.name(), freshn));
        }
      }
    }
    // Each pair is merged as it was matched, without the renames above: they rename declarations
    // only, while the facades' own calls already carry their generated names.
    i = matchedSLs.keySet().iterator();
    while (i.hasNext()) { // another loop is necessary to merge mixers after renamings complete
      L_FacadeDecl fn1 = (L_FacadeDecl) i.next();
      L_FacadeDecl fn2 = (L_FacadeDecl) matchedSLs.get(fn1);
      L_FacadeDecl fn = mixerMerge(n.position(), fn1.name(), fn1, fn2);
      result = result.addClassageMember(fn);
      ln = ln.removeFacade(fn1.name(), L_FacadeDecl.SLINKER); 
      rn = rn.removeFacade(fn2.name(), L_FacadeDecl.SLINKER); 
    }

    // Each side gets its own fresh constructor name, so after absorption the two sides'
    // constructors stay distinct local methods. Every CONSTRUCTOR_THIS call inside a side takes
    // that side's name, and constructor-member calls in the compound's constructors that name ln
    // or rn are redirected to it.
    String freshconstr_name_ln = NewAgeUtil.freshname();
    String freshconstr_name_rn = NewAgeUtil.freshname();
    ln = (ClassageDecl) ln.visit(
      new NewAgeRenamer(NewAgeRenamer.CONSTR_NAME, ln.name(), freshconstr_name_ln, (NewAgeNodeFactory) nf, (NewAgeTypeSystem) ts));
    rn = (ClassageDecl) rn.visit(
      new NewAgeRenamer(NewAgeRenamer.CONSTR_NAME, rn.name(), freshconstr_name_rn, (NewAgeNodeFactory) nf, (NewAgeTypeSystem) ts));
    result = (ClassageDecl) result.visit(
      new NewAgeRenamer(NewAgeRenamer.CONSTR_BODY, ln.name(), freshconstr_name_ln, (NewAgeNodeFactory) nf, (NewAgeTypeSystem) ts));
    result = (ClassageDecl) result.visit(
      new NewAgeRenamer(NewAgeRenamer.CONSTR_BODY, rn.name(), freshconstr_name_rn, (NewAgeNodeFactory) nf, (NewAgeTypeSystem) ts));
    // Only unmatched facades and other members remain in ln and rn at this point.
    result = result.absorb(ln);
    result = result.absorb(rn);

// restore renamed facade from "As" clause to the one defined in the clause
    i = aConvFacade.keySet().iterator();
    while (i.hasNext()) { 
      String s = (String) i.next();
      result = (ClassageDecl) result.visit(new NewAgeRenamer(NewAgeRenamer.FACADE, s, (String) aConvFacade.get(s)));
    }
    return result;
  }

  /**
   * Combines two matched mixer facades into a new facade named after the left one. An import
   * present on both sides is kept once, from the right. For an export present on both sides, the
   * right copy is dropped when the left does not import that name but the right does; otherwise
   * the left copy is dropped. Example: if m is exported by both and imported only by the right,
   * the left export stays and the right one is removed.
   */
  private L_FacadeDecl mixerMerge(Position pos, String name, L_FacadeDecl fn1, L_FacadeDecl fn2) {
    NewAgeNodeFactory nf2 = (NewAgeNodeFactory) nf;
    L_FacadeDecl fn = nf2.L_FacadeDecl(null, L_FacadeDecl.SLINKER, fn1.isSingleton(), fn1.name(), Collections.EMPTY_LIST);
    HashMap matchedMs = fn1.matchedMethods(fn2, L_MethodDecl.IMPORT, L_MethodDecl.IMPORT);
    Iterator p = matchedMs.keySet().iterator();
    while (p.hasNext()) {
      L_MethodDecl md1 = (L_MethodDecl) p.next();
      fn1 = fn1.removeMethod(md1.name(), L_MethodDecl.IMPORT);
    }
    matchedMs = fn1.matchedMethods(fn2, L_MethodDecl.EXPORT, L_MethodDecl.EXPORT);
    Iterator p1 = matchedMs.keySet().iterator();
    while (p1.hasNext()) {
      L_MethodDecl md1 = (L_MethodDecl) p1.next();
      L_MethodDecl md2 = (L_MethodDecl) matchedMs.get(md1);
      if (!fn1.existsMethod(md1.name(), L_MethodDecl.IMPORT) &&
          fn2.existsMethod(md1.name(), L_MethodDecl.IMPORT)) 
        fn2 = fn2.removeMethod(md2.name(), L_MethodDecl.EXPORT);
      else fn1 = fn1.removeMethod(md1.name(), L_MethodDecl.EXPORT);
    }
    return fn.absorb(fn1).absorb(fn2);
  }
}
