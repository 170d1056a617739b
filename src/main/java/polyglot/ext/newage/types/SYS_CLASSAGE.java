/*
 * Marker type standing for any classage value; SYS_CLASSAGE_c implements it.
 */
package polyglot.ext.newage.types;

import polyglot.types.Type;

public interface SYS_CLASSAGE extends Type {
}
