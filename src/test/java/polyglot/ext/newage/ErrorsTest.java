/*
 * Each test compiles a short broken NewAge source with Compile.compile, without javac, and expects
 * Main to end with a TerminationException. It then checks the message and the source line of the
 * first queued error. The groups cover type-checker rules, compound forming, facade declarations
 * and syntax errors.
 */
package polyglot.ext.newage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import polyglot.main.Main;
import polyglot.util.ErrorInfo;
import polyglot.util.SilentErrorQueue;

/** A broken NewAge program is reported as an error with its line, not as a crash. */
public class ErrorsTest {

    /**
     * Passing false adds -c, so only newagec runs. If the compile returns normally, the test
     * fails.
     */
    static void assertError(String source, int line, String message) throws Exception {
        SilentErrorQueue eq = new SilentErrorQueue(100, "newagec");
        try {
            Compile.compile("E.na", new ByteArrayInputStream(source.getBytes()), eq, false);
            fail("compiled: " + source);
        } catch (Main.TerminationException e) {
            // Only the first error is compared, so any errors reported after it are ignored.
            ErrorInfo error = (ErrorInfo) eq.getErrors().get(0);
            assertEquals(message, error.getMessage());
            assertEquals(line, error.getPosition().line());
        }
    }

    static final String GREETER =
        "classage Greeter { mixer Out { export String greet() { return \"hi\" + suffix(); } import String suffix(); } }\n";

    @Test
    public void typeCheckerRules() throws Exception {
        assertError("classage Hello { }\nstartup classage E { main(String[] args) { Hello h = new Hello(); } }", 2,
            "Compatibility error: can not use Java's new expression to create a classage; please use create expression instead");
        assertError("startup classage E {\n E(int a) { }\n main(String[] args) { create E(1, 2, 3); } }", 3,
            "create expression:no proper constructor found");
        assertError(GREETER + "startup classage E { plugger In { import String greet(); export String suffix() { return \"!\"; } }\n"
            + " E() { In p = plugin Greeter with In -> Nope; } }", 3,
            "The second interface declared should be a mixer of classage Greeter");
        // In exports no suffix, but Out imports one, so that import is left unsatisfied.
        assertError(GREETER + "startup classage E { plugger In { import String greet(); }\n"
            + " E() { In p = plugin Greeter with In -> Out; } }", 3,
            "Some imports are not satisfied during plugin process");
    }

    @Test
    public void compoundForming() throws Exception {
        assertError("classage A { }\nclassage C = A (+) Missing;", 2,
            "illegal compound forming: classage Missing does not exist");
        assertError("classage A { }\nclassage C = A (+) D;\nclassage D = A (+) C;", 2,
            "illegal compound forming:  classage C does not reduce due to cycles");
    }

    @Test
    public void facadeDeclarations() throws Exception {
        // The mixer and the plugger share the name F. The error is reported at the second
        // declaration.
        assertError("classage A {\n mixer F { }\n plugger F { } }", 3,
            "Duplicate classage interface: F within classage A has been defined multiple times");
        // Inside the connector, f is both imported and exported.
        assertError("classage A {\n connector F { import int f(); export int f() { return 1; } } }", 2,
            "Overriding is not allowed inside a connector (it is fine in mixers and pluggers");
    }

    @Test
    public void syntaxErrors() throws Exception {
        // The misspelled keyword is read as a plain identifier.
        assertError("classage A { }\nclasage B { }", 2, "Syntax error: unexpected identifier \"clasage\".");
        assertError("startup classage E {\n main(String[] args) { print \"x\" } }", 2, "Syntax error: unexpected operator }.");
    }
}
