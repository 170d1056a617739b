/*
 * Integer codes for every token the NewAge lexer and parser share: the Java keywords, punctuation,
 * operators and literal kinds, followed by the extension's own keywords. The values run from 0
 * through 128 with no gaps or repeats. Each constant names one token kind, so the codes must stay
 * unique. A code must also agree everywhere a token is produced or matched.
 */
package polyglot.ext.newage.parse;

/**
 * Syntactic tokens.
 */
public class sym {
    /**
     * Codes 2 through 9 are the primitive type keywords, in the order boolean, byte, short, int,
     * long, char, float, double.
     */
    public static final int BOOLEAN = 2;
    public static final int BYTE = 3;
    public static final int SHORT = 4;
    public static final int INT = 5;
    public static final int LONG = 6;
    public static final int CHAR = 7;
    public static final int FLOAT = 8;
    public static final int DOUBLE = 9;
    /**
     * Brackets, identifiers and separators take codes 10 through 22; MULT shares this run and is
     * used for both multiplication and the import wildcard token.
     */
    public static final int LBRACK = 10;
    public static final int RBRACK = 11;
    public static final int IDENTIFIER = 12;
    public static final int DOT = 13;
    public static final int SEMICOLON = 14;
    public static final int MULT = 15;
    public static final int COMMA = 16;
    public static final int LBRACE = 17;
    public static final int RBRACE = 18;
    public static final int EQ = 19;
    public static final int LPAREN = 20;
    public static final int RPAREN = 21;
    public static final int COLON = 22;
    /**
     * Codes 23 through 42 cover package and import, the modifiers, and the class, interface,
     * method and constructor keywords.
     */
    public static final int PACKAGE = 23;
    public static final int IMPORT = 24;
    public static final int PUBLIC = 25;
    public static final int PROTECTED = 26;
    public static final int PRIVATE = 27;
    public static final int STATIC = 28;
    public static final int ABSTRACT = 29;
    public static final int FINAL = 30;
    public static final int NATIVE = 31;
    public static final int SYNCHRONIZED = 32;
    public static final int TRANSIENT = 33;
    public static final int VOLATILE = 34;
    public static final int CLASS = 35;
    public static final int EXTENDS = 36;
    public static final int IMPLEMENTS = 37;
    public static final int VOID = 38;
    public static final int THROWS = 39;
    public static final int THIS = 40;
    public static final int SUPER = 41;
    public static final int INTERFACE = 42;
    /**
     * Codes 43 through 58 are the statement keywords and new.
     */
    public static final int IF = 43;
    public static final int ELSE = 44;
    public static final int SWITCH = 45;
    public static final int CASE = 46;
    public static final int DEFAULT = 47;
    public static final int DO = 48;
    public static final int WHILE = 49;
    public static final int FOR = 50;
    public static final int BREAK = 51;
    public static final int CONTINUE = 52;
    public static final int RETURN = 53;
    public static final int THROW = 54;
    public static final int TRY = 55;
    public static final int CATCH = 56;
    public static final int FINALLY = 57;
    public static final int NEW = 58;
    /**
     * Operators take codes 59 through 93, with the unary and binary operators first and the
     * compound assignment operators last.
     */
    public static final int PLUSPLUS = 59;
    public static final int MINUSMINUS = 60;
    public static final int PLUS = 61;
    public static final int MINUS = 62;
    public static final int COMP = 63;
    public static final int NOT = 64;
    public static final int DIV = 65;
    public static final int MOD = 66;
    public static final int LSHIFT = 67;
    public static final int RSHIFT = 68;
    public static final int URSHIFT = 69;
    public static final int LT = 70;
    public static final int GT = 71;
    public static final int LTEQ = 72;
    public static final int GTEQ = 73;
    public static final int INSTANCEOF = 74;
    public static final int EQEQ = 75;
    public static final int NOTEQ = 76;
    public static final int AND = 77;
    public static final int XOR = 78;
    public static final int OR = 79;
    public static final int ANDAND = 80;
    public static final int OROR = 81;
    public static final int QUESTION = 82;
    public static final int MULTEQ = 83;
    public static final int DIVEQ = 84;
    public static final int MODEQ = 85;
    public static final int PLUSEQ = 86;
    public static final int MINUSEQ = 87;
    public static final int LSHIFTEQ = 88;
    public static final int RSHIFTEQ = 89;
    public static final int URSHIFTEQ = 90;
    public static final int ANDEQ = 91;
    public static final int XOREQ = 92;
    public static final int OREQ = 93;
    /**
     * Literal token kinds get codes 94 through 101, one for each kind of Java literal.
     */
    public static final int INTEGER_LITERAL = 94;
    public static final int LONG_LITERAL = 95;
    public static final int DOUBLE_LITERAL = 96;
    public static final int FLOAT_LITERAL = 97;
    public static final int BOOLEAN_LITERAL = 98;
    public static final int CHARACTER_LITERAL = 99;
    public static final int STRING_LITERAL = 100;
    public static final int NULL_LITERAL = 101;
    /**
     * Codes 102 through 105 are the remaining Java keywords, strictfp, assert, const and goto.
     */
    public static final int STRICTFP = 102;
    public static final int ASSERT = 103;
    public static final int CONST = 104;
    public static final int GOTO = 105;
    /**
     * End of input and the error token hold the two lowest codes, 0 and 1, even though they are
     * declared here after the Java tokens.
     */
    public static final int EOF = 0;
    public static final int error = 1;
    /**
     * The extension's keywords continue the numbering from 106, directly after the last Java
     * token, and their codes run without gaps up to MAIN.
     */
    public static final int CLASSAGE = 106;
    public static final int L_SLINKER = 107;
    public static final int L_DLINKER = 108;
    public static final int L_CONNECTOR = 109;
    public static final int L_SINGLETON = 110;
    public static final int L_EXPORT = 111;	
    public static final int L_PERSTATE = 112;
    public static final int L_CREATE = 113;
    public static final int L_PLUGIN = 114;
    public static final int L_CONNECT = 115;
    public static final int L_WITH = 116;
    public static final int L_PLUGINV = 117;
    public static final int L_CONNINV = 118;
    public static final int L_COMPINV = 119;
    public static final int L_FORALL = 120;
    public static final int L_AS = 121;
    public static final int L_DISCONNECT = 122;
    public static final int L_UNPLUG = 123;
    public static final int L_RENAME = 124;
    /**
     * Codes 125 through 128 are the last extension keywords, JAVA, PRINT, STARTUP and MAIN.
     */
    public static final int JAVA = 125;
    public static final int PRINT = 126;
    public static final int STARTUP = 127;
    public static final int MAIN = 128; 
}
