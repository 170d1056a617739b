package polyglot.ext.newage;

import java.io.File;
import java.io.Reader;
import java.util.List;

import polyglot.ast.NodeFactory;
import polyglot.ext.newage.ast.NewAgeNodeFactory_c;
import polyglot.ext.newage.parse.Grm;
import polyglot.ext.newage.parse.Lexer_c;
import polyglot.ext.newage.types.NewAgeTypeSystem_c;
import polyglot.ext.newage.util.InterfaceRepository;
import polyglot.ext.newage.visit.NewAgeAddMemberVisitor;
import polyglot.ext.newage.visit.NewAgePreProcessor;
import polyglot.ext.newage.visit.NewAgeTranslator;
import polyglot.ext.newage.visit.NewAgeTypeBuilder;
import polyglot.ext.newage.visit.NewAgeTypeChecker;
import polyglot.frontend.CupParser;
import polyglot.frontend.FileSource;
import polyglot.frontend.Job;
import polyglot.frontend.OutputPass;
import polyglot.frontend.Parser;
import polyglot.frontend.Pass;
import polyglot.frontend.VisitorPass;
import polyglot.types.TypeSystem;
import polyglot.types.reflect.ClassFile;
import polyglot.util.ErrorQueue;

/**
 * Starts the NewAge compiler: polyglot.main.Main -ext newage loads this class.
 */
public class ExtensionInfo extends polyglot.ext.jl.ExtensionInfo {

    static {
	// Loading Topics registers the "newage" report topic.
	new Topics();
    }

    /** Adds default constructors and gives locals fresh names, before the types are built. */
    public static final Pass.ID PREPROCESS = new Pass.ID("newage-preprocess");

    public String defaultFileExtension() {
	return "na";
    }

    public String compilerName() {
	return "newagec";
    }

    protected TypeSystem createTypeSystem() {
	return new NewAgeTypeSystem_c(new InterfaceRepository());
    }

    protected NodeFactory createNodeFactory() {
	return new NewAgeNodeFactory_c();
    }

    public Parser parser(Reader reader, FileSource source, ErrorQueue eq) {
	Grm grm = new Grm(new Lexer_c(reader, source.name(), eq), ts, nf, eq);
	return new CupParser(grm, source, eq);
    }

    public List passes(Job job) {
	List passes = super.passes(job);
	// Running right after parsing means the types are built from the preprocessed tree.
	afterPass(passes, Pass.PARSE, new VisitorPass(PREPROCESS, job, new NewAgePreProcessor(nf)));
	replacePass(passes, Pass.BUILD_TYPES,
		    new VisitorPass(Pass.BUILD_TYPES, job, new NewAgeTypeBuilder(job, ts, nf)));
	replacePass(passes, Pass.ADD_MEMBERS,
		    new VisitorPass(Pass.ADD_MEMBERS, job, new NewAgeAddMemberVisitor(job, ts, nf)));
	replacePass(passes, Pass.TYPE_CHECK,
		    new VisitorPass(Pass.TYPE_CHECK, job, new NewAgeTypeChecker(job, ts, nf)));
	replacePass(passes, Pass.OUTPUT,
		    new OutputPass(Pass.OUTPUT, job, new NewAgeTranslator(job, ts, nf, targetFactory())));
	// Java's definite-assignment check tracks fields through a class body, which classages
	// do not have.
	removePass(passes, Pass.INIT_CHECK);
	// Type information is serialized into a class body too; the output is plain Java classes.
	removePass(passes, Pass.SERIALIZE);
	return passes;
    }

    /**
     * Polyglot 1.3 reads class files of Java 6 at most: it stops on the constant pool entries that
     * later class files add (tags 15 to 20). Each is replaced by an Integer constant, so every
     * other entry keeps its index.
     */
    public ClassFile createClassFile(File classFileSource, byte[] code) {
	// Each replaced entry grows from at most 4 bytes to 5 and every entry takes at least 3, so
	// twice the input length is always enough room.
	byte[] out = new byte[code.length * 2];
	// The first 10 bytes are magic, minor and major version and the constant pool count, and they
	// are copied unchanged.
	System.arraycopy(code, 0, out, 0, 10);
	// The pool count is one more than the number of slots, since entries are numbered from 1.
	int count = ((code[8] & 0xff) << 8) | (code[9] & 0xff);
	int in = 10, o = 10;
	for (int i = 1; i < count; i++) {
	    int tag = code[in];
	    int size;
	    switch (tag) {
	    // A Utf8 entry is its tag, a two-byte length and that many bytes.
	    case 1: size = 3 + (((code[in + 1] & 0xff) << 8) | (code[in + 2] & 0xff)); break;
	    // Long and Double entries take two pool slots, so the slot counter moves on twice.
	    case 5: case 6: size = 9; i++; break;
	    case 7: case 8: case 16: case 19: case 20: size = 3; break;
	    case 15: size = 4; break;
	    // Integer, Float, the member refs, NameAndType, Dynamic and InvokeDynamic are all 5 bytes.
	    default: size = 5;
	    }
	    if (tag >= 15) {
		// Tag 3 is CONSTANT_Integer, written here with the value 0.
		out[o] = 3;
		out[o + 1] = out[o + 2] = out[o + 3] = out[o + 4] = 0;
		o += 5;
	    }
	    else {
		System.arraycopy(code, in, out, o, size);
		o += size;
	    }
	    in += size;
	}
	// Everything after the constant pool is appended unchanged.
	byte[] result = new byte[o + code.length - in];
	System.arraycopy(out, 0, result, 0, o);
	System.arraycopy(code, in, result, o, code.length - in);
	return super.createClassFile(classFileSource, result);
    }
}
