/*
 * Marker type whose values convert to any facade type; SYS_I_c implements it.
 */
package polyglot.ext.newage.types;

import polyglot.types.Type;

public interface SYS_I extends Type {
}
