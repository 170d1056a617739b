/*
 * Parses a four-declaration example with Grm and checks the kind and key fields of each top-level
 * declaration. A second test compares the terminal constants in the hand-kept sym.java with those
 * CUP generated into target/ppg.
 */
package polyglot.ext.newage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import polyglot.ast.SourceFile;
import polyglot.ext.newage.ast.ClassageDecl;
import polyglot.ext.newage.ast.L_CompoundDecl;
import polyglot.ext.newage.ast.L_RenameDecl;
import polyglot.ext.newage.ast.NewAgeNodeFactory_c;
import polyglot.ext.newage.parse.Grm;
import polyglot.ext.newage.parse.Lexer_c;
import polyglot.ext.newage.types.NewAgeTypeSystem_c;
import polyglot.ext.newage.util.InterfaceRepository;
import polyglot.ext.newage.util.MixerPair;
import polyglot.util.SilentErrorQueue;

public class ParserTest {

    /**
     * Declares, in order: a plain classage, a startup classage with a plugger and a plugin/unplug,
     * a compound with two mixer pairs of which only the first has an as name, and a renaming.
     */
    static final String EXAMPLE =
        "classage Greeter {\n"
        + "  mixer Out {\n"
        + "    export String greet(String who) { return \"hello \" + who + suffix(); }\n"
        + "    import String suffix();\n"
        + "  }\n"
        + "}\n"
        + "startup classage App {\n"
        + "  plugger In {\n"
        + "    import String greet(String who);\n"
        + "    export String suffix() { return \"!\"; }\n"
        + "  }\n"
        + "  App() {\n"
        + "    In p = plugin Greeter with In -> Out;\n"
        + "    print p..greet(\"world\");\n"
        + "    unplug p;\n"
        + "  }\n"
        + "  main(String[] args) { create App(); }\n"
        + "}\n"
        + "classage Both = Greeter (+) App with Out -> In as Mixed, Out -> In { Both() { Greeter(); App(); } }\n"
        + "classage Voiced = rename Greeter with Out -> Voice;\n";

    @Test
    public void parsesTheTopLevelForms() throws Exception {
        SilentErrorQueue eq = new SilentErrorQueue(10, "test");
        // Builds the parser as ExtensionInfo.parser does, with a fresh type system and node
        // factory, but calls Grm directly rather than through CupParser.
        Grm grm = new Grm(new Lexer_c(new StringReader(EXAMPLE), "Example.na", eq),
                          new NewAgeTypeSystem_c(new InterfaceRepository()), new NewAgeNodeFactory_c(), eq);
        // The value of the symbol returned by parse is the root SourceFile.
        SourceFile sf = (SourceFile) grm.parse().value;
        // The queued errors are the assertion message, so a failing parse shows why.
        assertEquals(eq.getErrors().toString(), 0, eq.errorCount());
        List decls = sf.decls();
        assertEquals(4, decls.size());
        assertTrue(decls.get(0) instanceof ClassageDecl && !((ClassageDecl) decls.get(0)).isStartup());
        assertTrue(((ClassageDecl) decls.get(1)).isStartup());
        L_CompoundDecl c = (L_CompoundDecl) decls.get(2);
        // "Out -> In as Mixed" sets as to Mixed. The second pair has no as clause, so it gives
        // null.
        assertEquals("Mixed", ((MixerPair) c.mapping().get(0)).as());
        assertEquals(null, ((MixerPair) c.mapping().get(1)).as());
        // The one constructor is Both(), from the compound's body.
        assertEquals(1, c.constrs().size());
        assertEquals("Voice", ((L_RenameDecl) decls.get(3)).newFacadeName());
    }

    /** The parser's terminal codes, as CUP numbered them, are those of parse/sym.java. */
    @Test
    public void terminalCodesMatchSym() throws Exception {
        // target/ppg/sym.java must already have been generated by the build before this test runs.
        Map cup = codes(new File("target/ppg/sym.java"));
        Map ours = codes(new File("src/main/java/polyglot/ext/newage/parse/sym.java"));
        // Checking the count stops two empty maps, from unmatched files, from passing as equal.
        assertEquals(129, cup.size());
        assertEquals(cup, ours);
    }

    /**
     * Collects every "int NAME = NUMBER;" match as a name mapped to its number. The number is kept
     * as a string, and a repeated name keeps its last value.
     */
    static Map codes(File f) throws Exception {
        Map m = new HashMap();
        Matcher x = Pattern.compile("int (\\w+) = (\\d+);").matcher(new String(Files.readAllBytes(f.toPath())));
        while (x.find()) m.put(x.group(1), x.group(2));
        return m;
    }
}
