/*
 * Holds three strings, from, to and as, set by the constructor and read through same-named
 * accessors.
 */
package polyglot.ext.newage.util;

public class MixerPair {
    String from;
    String to;
    String as;
    public MixerPair(String from, String to, String as) {
	this.from = from; this.to = to; this.as = as;
    }
    public String from() { return from; }
    public String to() { return to; }
    public String as() { return as; }
}
