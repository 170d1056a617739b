package polyglot.ext.newage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import polyglot.main.Main;
import polyglot.util.ErrorQueue;
import polyglot.util.SilentErrorQueue;

/** Compiles NewAge sources through polyglot.main.Main, as bin/newagec does, and runs the result. */
public class Compile {

    /** Compiles the source into a fresh folder, which it returns; errors go to eq. */
    static File compile(String fileName, InputStream text, ErrorQueue eq, boolean javac) throws Exception {
        // Each call gets a new temporary folder for the source and the output.
        File out = Files.createTempDirectory("newage").toFile();
        File source = new File(out, fileName);
        Files.copy(text, source.toPath());
        List args = new ArrayList(Arrays.asList(new String[] { "-ext", "newage", "-d", out.getPath(),
            "-bootclasspath", new File("target/jdk/java.base").getAbsolutePath() + File.pathSeparator }));
        // With -c the compiler stops after writing the Java sources and does not run javac.
        if (!javac) args.add("-c");
        args.add(source.getPath());
        // On errors Main throws TerminationException, and the messages stay in eq.
        new Main().start((String[]) args.toArray(new String[0]), eq);
        return out;
    }

    /** Compiles the test resource, runs the startup class and returns what it printed. */
    static String run(String resource, String startup) throws Exception {
        SilentErrorQueue eq = new SilentErrorQueue(100, "newagec");
        File out;
        try {
            out = compile(resource, Compile.class.getResourceAsStream("/" + resource), eq, true);
        } catch (Main.TerminationException e) {
            throw new AssertionError(eq.getErrors().toString(), e);
        }
        // Standard error is merged into the output, so exception messages printed by the program
        // are part of the result.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", out.getPath(), startup)
            .redirectErrorStream(true).start();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The stream is read until read returns -1 at end of stream.
        for (int n; (n = p.getInputStream().read(buf)) > 0; ) b.write(buf, 0, n);
        p.waitFor();
        // Line endings are normalized so the expected strings match on every platform.
        return b.toString().replace("\r\n", "\n");
    }
}
