/*
 * Wraps one method instance and writes it out as a Java interface declaring just that method.
 * Names come from a static counter, giving OneMethodInterface0, OneMethodInterface1 and so on in
 * creation order. representsMethod compares with isSameMethod, which lets the repository reuse an
 * instance.
 */
package polyglot.ext.newage.util;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import polyglot.frontend.TargetFactory;
import polyglot.types.MethodInstance;
import polyglot.types.Type;
import polyglot.util.CodeWriter;

public class OneMethodInterface {
    static int num=0;
    protected String name;
    protected MethodInstance mi;

    /**
     * withException is not stored; translate declares throws NewAgeException on every generated
     * method.
     */
    public OneMethodInterface(MethodInstance mi, boolean withException) {
	this.mi = mi;
	name = "OneMethodInterface" + num;
	num++;
    }

    public boolean representsMethod(MethodInstance mi) {
	return this.mi.isSameMethod(mi);
    }

    public String name() {
	return name;
    }

    /** An I/O error goes to the caller, which reports it. */
    public void translate(TargetFactory tf, int outputWidth) throws IOException {
	    // The output writer is named after the interface.
	    Writer ofw = tf.outputWriter(null,name,null);
	    CodeWriter w = new CodeWriter(ofw, outputWidth);
	    
	    w.write("/** One Method Interface Definition */");
	    w.newline(0);
	    w.begin(2);
	    w.write("public interface " + name + " { ");
	    w.newline(0);
	    // For int f(String, int) this emits "int f(String x0,int x1) throws NewAgeException;".
	    w.write(mi.returnType()+" "+mi.name()+"(");
	    int k = 0;
	    for (Iterator i=mi.formalTypes().iterator(); i.hasNext(); ) {
		Type t = (Type)i.next();
		// Parameters are named x0, x1, ... in order.
		w.write(t+" x"+(k++));
		if (i.hasNext())
		    w.write(",");
	    }
	    w.write(") throws NewAgeException;");
	    w.newline(0);
	    w.end();
	    w.newline(0);
	    w.write("}");
	    w.newline(0);
	    w.newline(0);
	    w.flush();
	    ofw.close();
    }
}
