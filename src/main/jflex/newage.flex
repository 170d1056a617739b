/* The NewAge lexer: Java 1.4's lexical grammar plus the NewAge words and operators, with the
 * token codes of polyglot.ext.newage.parse.sym. JFlex turns it into Lexer_c at build time. */
package polyglot.ext.newage.parse;

import java.math.BigInteger;
import java.util.HashMap;

import polyglot.ext.newage.util.NewAgeConstant;
import polyglot.lex.*;
import polyglot.util.ErrorInfo;
import polyglot.util.ErrorQueue;
import polyglot.util.Position;

%%

%public
%class Lexer_c
%implements polyglot.lex.Lexer, NewAgeConstant
%type polyglot.lex.Token
%function nextToken
%unicode
%line
%column

%{
    protected String file;
    protected ErrorQueue eq;
    protected HashMap keywords = new HashMap();

    public Lexer_c(java.io.Reader reader, String file, ErrorQueue eq) {
        this(reader);
        this.file = file;
        this.eq = eq;
        Object[] words = {
            "abstract", sym.ABSTRACT, "assert", sym.ASSERT, "boolean", sym.BOOLEAN,
            "break", sym.BREAK, "byte", sym.BYTE, "case", sym.CASE, "catch", sym.CATCH,
            "char", sym.CHAR, "class", sym.CLASS, "const", sym.CONST, "continue", sym.CONTINUE,
            "default", sym.DEFAULT, "do", sym.DO, "double", sym.DOUBLE, "else", sym.ELSE,
            "extends", sym.EXTENDS, "final", sym.FINAL, "finally", sym.FINALLY,
            "float", sym.FLOAT, "for", sym.FOR, "goto", sym.GOTO, "if", sym.IF,
            "implements", sym.IMPLEMENTS, SYM_L_IMPORT, sym.IMPORT, "instanceof", sym.INSTANCEOF,
            "int", sym.INT, "interface", sym.INTERFACE, "long", sym.LONG, "native", sym.NATIVE,
            "new", sym.NEW, "package", sym.PACKAGE, "private", sym.PRIVATE,
            "protected", sym.PROTECTED, "public", sym.PUBLIC, "return", sym.RETURN,
            "short", sym.SHORT, "static", sym.STATIC, "strictfp", sym.STRICTFP,
            "super", sym.SUPER, "switch", sym.SWITCH, "synchronized", sym.SYNCHRONIZED,
            "this", sym.THIS, "throw", sym.THROW, "throws", sym.THROWS,
            "transient", sym.TRANSIENT, "try", sym.TRY, "void", sym.VOID,
            "volatile", sym.VOLATILE, "while", sym.WHILE,
            SYM_CLASSAGE, sym.CLASSAGE, SYM_L_SLINKER, sym.L_SLINKER,
            SYM_L_DLINKER, sym.L_DLINKER, SYM_L_CONNECTOR, sym.L_CONNECTOR,
            "singleton", sym.L_SINGLETON, SYM_L_EXPORT, sym.L_EXPORT,
            SYM_L_PERSTATE, sym.L_PERSTATE, SYM_L_CREATE, sym.L_CREATE,
            SYM_L_PLUGIN, sym.L_PLUGIN, SYM_L_CONNECT, sym.L_CONNECT,
            SYM_L_WITH, sym.L_WITH, "forall", sym.L_FORALL, "as", sym.L_AS,
            "disconnect", sym.L_DISCONNECT, "unplug", sym.L_UNPLUG, "rename", sym.L_RENAME,
            "print", sym.PRINT, "startup", sym.STARTUP, "main", sym.MAIN };
        for (int i = 0; i < words.length; i += 2)
            keywords.put(words[i], words[i + 1]);
    }

    public String file() {
        return file;
    }

    protected Position pos() {
        return new Position(file, yyline + 1, yycolumn);
    }

    protected void error(String message) {
        eq.enqueue(ErrorInfo.LEXICAL_ERROR, message, pos());
    }

    protected Token key(int code) {
        return new Keyword(pos(), yytext(), code);
    }

    protected Token op(int code) {
        return new Operator(pos(), yytext(), code);
    }

    /** An integer literal's value; out of range values are reported and give 0. */
    protected BigInteger value(String text, BigInteger decimalMax, BigInteger max) {
        int radix = 10;
        if (text.startsWith("0x") || text.startsWith("0X")) { radix = 16; text = text.substring(2); }
        else if (text.length() > 1 && text.startsWith("0")) { radix = 8; text = text.substring(1); }
        BigInteger v = new BigInteger(text, radix);
        if (v.compareTo(radix == 10 ? decimalMax : max) > 0) {
            error("Integer literal \"" + yytext() + "\" out of range");
            return BigInteger.ZERO;
        }
        return v;
    }

    /** The text between the quotes of a string or character literal, escapes resolved. */
    protected String unescape(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') { b.append(c); continue; }
            c = s.charAt(++i);
            int k = "btnfr\"'\\".indexOf(c);
            if (k >= 0) { b.append("\b\t\n\f\r\"'\\".charAt(k)); continue; }
            int j = i;
            while (j < s.length() && j < i + (c <= '3' ? 3 : 2) && s.charAt(j) >= '0' && s.charAt(j) <= '7') j++;
            if (j == i) { error("Illegal escape character \"\\" + c + "\""); continue; }
            b.append((char) Integer.parseInt(s.substring(i, j), 8));
            i = j - 1;
        }
        return b.toString();
    }
%}

%eofval{
    return new EOF(pos(), sym.EOF);
%eofval}

LineTerminator = \r | \n | \r\n
WhiteSpace = {LineTerminator} | [ \t\f]
Comment = "/*" ~"*/" | "//" [^\r\n]*
Identifier = [:jletter:] [:jletterdigit:]*
IntegerNumeral = 0 | [1-9][0-9]* | 0 [xX] [0-9a-fA-F]+ | 0 [0-7]+
Digits = [0-9]+
Exponent = [eE] [+-]? {Digits}
FloatBody = {Digits} \. {Digits}? {Exponent}? | \. {Digits} {Exponent}? | {Digits} {Exponent}
StringChar = [^\"\\\r\n] | \\ [^\r\n]
CharChar = [^\'\\\r\n] | \\ [^\r\n] | \\ [0-7]{1,3}

%%

<YYINITIAL> {
  {WhiteSpace}              { }
  {Comment}                 { }
  "/*"                      { error("Unterminated comment"); return new EOF(pos(), sym.EOF); }

  "true"                    { return new BooleanLiteral(pos(), true, sym.BOOLEAN_LITERAL); }
  "false"                   { return new BooleanLiteral(pos(), false, sym.BOOLEAN_LITERAL); }
  "null"                    { return new NullLiteral(pos(), sym.NULL_LITERAL); }
  {Identifier}              { Integer code = (Integer) keywords.get(yytext());
                              if (code != null) return key(code.intValue());
                              return new Identifier(pos(), yytext(), sym.IDENTIFIER); }

  {IntegerNumeral}          { return new IntegerLiteral(pos(), value(yytext(), BigInteger.ONE.shiftLeft(31),
                                  BigInteger.ONE.shiftLeft(32).subtract(BigInteger.ONE)).intValue(), sym.INTEGER_LITERAL); }
  {IntegerNumeral} [lL]     { String t = yytext().substring(0, yylength() - 1);
                              return new LongLiteral(pos(), value(t, BigInteger.ONE.shiftLeft(63),
                                  BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE)).longValue(), sym.LONG_LITERAL); }
  ({FloatBody} | {Digits}) [fF]  { return new FloatLiteral(pos(), Float.parseFloat(yytext()), sym.FLOAT_LITERAL); }
  {FloatBody} [dD]? | {Digits} [dD]  { return new DoubleLiteral(pos(), Double.parseDouble(yytext()), sym.DOUBLE_LITERAL); }

  \" {StringChar}* \"       { return new StringLiteral(pos(), unescape(yytext().substring(1, yylength() - 1)), sym.STRING_LITERAL); }
  \" {StringChar}*          { error("Unterminated string literal"); }
  \' {CharChar} \'          { String s = unescape(yytext().substring(1, yylength() - 1));
                              if (s.length() != 1) error("Illegal character literal");
                              return new CharacterLiteral(pos(), s.length() > 0 ? s.charAt(0) : ' ', sym.CHARACTER_LITERAL); }
  \' {CharChar}?            { error("Unterminated character literal"); }

  ".."   { return op(sym.L_PLUGINV); }
  "->"   { return op(sym.L_CONNINV); }
  "::"   { return op(sym.L_COMPINV); }
  "("    { return op(sym.LPAREN); }
  ")"    { return op(sym.RPAREN); }
  "{"    { return op(sym.LBRACE); }
  "}"    { return op(sym.RBRACE); }
  "["    { return op(sym.LBRACK); }
  "]"    { return op(sym.RBRACK); }
  ";"    { return op(sym.SEMICOLON); }
  ","    { return op(sym.COMMA); }
  "."    { return op(sym.DOT); }
  "="    { return op(sym.EQ); }
  ">"    { return op(sym.GT); }
  "<"    { return op(sym.LT); }
  "!"    { return op(sym.NOT); }
  "~"    { return op(sym.COMP); }
  "?"    { return op(sym.QUESTION); }
  ":"    { return op(sym.COLON); }
  "=="   { return op(sym.EQEQ); }
  "<="   { return op(sym.LTEQ); }
  ">="   { return op(sym.GTEQ); }
  "!="   { return op(sym.NOTEQ); }
  "&&"   { return op(sym.ANDAND); }
  "||"   { return op(sym.OROR); }
  "++"   { return op(sym.PLUSPLUS); }
  "--"   { return op(sym.MINUSMINUS); }
  "+"    { return op(sym.PLUS); }
  "-"    { return op(sym.MINUS); }
  "*"    { return op(sym.MULT); }
  "/"    { return op(sym.DIV); }
  "&"    { return op(sym.AND); }
  "|"    { return op(sym.OR); }
  "^"    { return op(sym.XOR); }
  "%"    { return op(sym.MOD); }
  "<<"   { return op(sym.LSHIFT); }
  ">>"   { return op(sym.RSHIFT); }
  ">>>"  { return op(sym.URSHIFT); }
  "+="   { return op(sym.PLUSEQ); }
  "-="   { return op(sym.MINUSEQ); }
  "*="   { return op(sym.MULTEQ); }
  "/="   { return op(sym.DIVEQ); }
  "&="   { return op(sym.ANDEQ); }
  "|="   { return op(sym.OREQ); }
  "^="   { return op(sym.XOREQ); }
  "%="   { return op(sym.MODEQ); }
  "<<="  { return op(sym.LSHIFTEQ); }
  ">>="  { return op(sym.RSHIFTEQ); }
  ">>>=" { return op(sym.URSHIFTEQ); }
}

[^]                         { error("Illegal character \"" + yytext() + "\""); }
