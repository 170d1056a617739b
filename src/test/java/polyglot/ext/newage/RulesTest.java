package polyglot.ext.newage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The run-time rules that the generated code keeps, each group in one program. */
public class RulesTest {

    /**
     * Import bodies: an overridden import of a plugger falls back to its own export until it is
     * plugged; a singleton's plain import without a plug, a second plug of a singleton, and a call
     * through an unplugged plugger raise NewAgeException.
     */
    @Test
    public void importBodiesAndLivePlugs() throws Exception {
        // Each exception message starts with a space and is matched exactly as the runtime spells
        // it.
        assertEquals("own\nplugged\n"
                     + " Invoking an import method in a sigleton interface with no live connections/plugs\n"
                     + " Can not establish more than one plug to a singleton plugger\n"
                     + "plugged\n"
                     + " There is currently no live plugging/connection\n",
                     Compile.run("Branches.na", "Branches"));
    }

    /** A disconnected connector has no live connection; a singleton connector connects once. */
    @Test
    public void liveConnections() throws Exception {
        // The expected output holds one line per print or caught exception, in program order.
        assertEquals(" There is currently no live plugging/connection\nsolo\n"
                     + " Can not establish more than one connection to a singleton connector\n",
                     Compile.run("Wires.na", "Wires"));
    }
}
