package polyglot.ext.newage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Each job of the language, compiled from a NewAge source, run, and its output compared. */
public class JobsTest {

    @Test
    public void hello() throws Exception {
        // The second argument names the startup classage, which is the class java runs, and every
        // print ends its output with a newline.
        assertEquals("hello\n", Compile.run("Hello.na", "Hello"));
    }

    /** Counter.na also declares a local Java class in a classage method. */
    @Test
    public void atomicClassage() throws Exception {
        assertEquals("count=7\ncount=12\n", Compile.run("Counter.na", "Counter"));
    }

    /**
     * App.na also nests a forall in another, returns from inside a forall, and names a facade
     * method toString.
     */
    @Test
    public void mixersAndPluggers() throws Exception {
        // Each line of this string is one print of the program, in order.
        assertEquals("hello world,!\nhello one.?\nhello all;!\nhello all;!\nhello left;!\nhello nested;!\n"
                     + "hello first;!\ntag=default\ndefaults\n",
                     Compile.run("App.na", "App"));
    }

    @Test
    public void connectors() throws Exception {
        assertEquals("13\n14\n13\n2\n3\n", Compile.run("Client.na", "Client"));
    }

    /**
     * Main.na also declares a compound with no pairs and no body, one that glues two mixers, and
     * one that glues two singleton mixers that both import g.
     */
    @Test
    public void compoundClassages() throws Exception {
        // The expected output holds one line per print, in program order.
        assertEquals("Hello part\nWorld part x\nhello world\nA sees a\nB sees a\n", Compile.run("Main.na", "Main"));
    }

    /** Renamed.na also declares a renaming with no body. */
    @Test
    public void renamedClassages() throws Exception {
        assertEquals("greeter made\nrenamed\n", Compile.run("Renamed.na", "Renamed"));
    }
}
