/*
 * Collects the keyword and operator spellings of the NewAge language as string constants, usable
 * unqualified by implementing classes.
 */
package polyglot.ext.newage.util;

public interface NewAgeConstant {
    static final String SYM_CLASSAGE = "classage";
    /**
     * The mixer and plugger spellings sit under the SLINKER and DLINKER names.
     */
    static final String SYM_L_SLINKER = "mixer";
    static final String SYM_L_DLINKER = "plugger";
    static final String SYM_L_CONNECTOR = "connector";
    static final String SYM_L_IMPORT = "import";
    static final String SYM_L_EXPORT = "export";
    static final String SYM_L_PERSTATE = "state";
    static final String SYM_L_CREATE = "create";
    static final String SYM_L_PLUGIN = "plugin";
    static final String SYM_L_CONNECT = "connect";
    static final String SYM_L_WITH = "with";
    static final String SYM_L_THISC = "thisc";
    static final String SYM_L_THISD = "thisd";
    static final String SYM_L_INVOKE = "invoke";
    static final String SYM_L_WITHIN = "within";

    /**
     * SYM_L_LOCAL and SYM_L_COMPINV are both "::", and SYM_L_CONNINV and SYM_L_HOOKTO are both
     * "->", so comparing a token against these alone cannot tell either pair apart.
     */
    static final String SYM_L_COMPOSE = "(+)";
    static final String SYM_L_LOCAL = "::";
    static final String SYM_L_CONNINV = "->";
    static final String SYM_L_PLUGINV = "..";
    static final String SYM_L_COMPINV = "::";
    static final String SYM_L_HOOKTO = "->";
    static final String SYM_SEMICOLON = ";";
    static final String SYM_EQ = "=";

}
