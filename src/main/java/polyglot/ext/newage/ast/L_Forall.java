package polyglot.ext.newage.ast;

import polyglot.ast.Block;
import polyglot.ast.Formal;
import polyglot.ast.Stmt;
import polyglot.types.Type;

/** This interface represents forall statements. Their body is
    executed for all values of the given variable. */
public interface L_Forall extends Stmt {
    /** Returns the declared type of the iterated formal */
    Type itrType();

    /** Returns the iterated formal */
    Formal formal();

    /** Sets the iterated formal */
    L_Forall formal(Formal formal);

    /** Returns the body of the forall */
    Block body();
    
    /** Sets the body of the forall */
    L_Forall body(Block body);
}
