/*
 * Describes a call node that is also a statement and carries a kind. The kinds are fixed shared
 * instances of a small Enum subclass, so code can compare a call's kind with these constants by
 * identity.
 */
package polyglot.ext.newage.ast;

import polyglot.ast.Call;
import polyglot.ast.Stmt;
import polyglot.ext.newage.util.NewAgeConstant;

public interface L_Call extends Call, Stmt, NewAgeConstant {
    Kind kind();

    public static class Kind extends polyglot.util.Enum {
        public Kind(String name) {
                super(name);
        }
    }

    public static final Kind LOCAL = new Kind("localcall");
    public static final Kind SLINKER = new Kind("slinkercall");
    public static final Kind DLINKER = new Kind("dlinkercall");
    public static final Kind CONNECTOR = new Kind("connectorcall");
    public static final Kind PASSIVE = new Kind("passivecall");    
    public static final Kind CONSTRUCTOR_THIS = new Kind("constructorthiscall");
    public static final Kind CONSTRUCTOR_MEM = new Kind("constructormemcall");
}
