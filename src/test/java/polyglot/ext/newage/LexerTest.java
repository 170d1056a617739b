/*
 * Runs Lexer_c over literal strings and compares the symbol codes it yields against constants of
 * sym. A second test checks that each malformed input produces exactly one lexical error in the
 * queue instead of throwing.
 */
package polyglot.ext.newage;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import polyglot.ext.newage.parse.Lexer_c;
import polyglot.ext.newage.parse.sym;
import polyglot.lex.Token;
import polyglot.util.ErrorInfo;
import polyglot.util.SilentErrorQueue;

public class LexerTest {

    /**
     * Reads tokens until the EOF symbol. EOF itself is not added to the list.
     */
    static List codes(String text, SilentErrorQueue eq) throws Exception {
        Lexer_c lexer = new Lexer_c(new StringReader(text), "T.na", eq);
        List codes = new ArrayList();
        for (Token t = lexer.nextToken(); t.symbol().sym != sym.EOF; t = lexer.nextToken())
            codes.add(Integer.valueOf(t.symbol().sym));
        return codes;
    }

    static List list(int[] a) {
        List l = new ArrayList();
        for (int i = 0; i < a.length; i++) l.add(Integer.valueOf(a[i]));
        return l;
    }

    @Test
    public void newAgeOperatorsAndWords() throws Exception {
        SilentErrorQueue eq = new SilentErrorQueue(10, "test");
        // ".." becomes L_PLUGINV and "::" becomes L_COMPINV. "->" gives L_CONNINV both in the
        // plugin statement and in c->m. 1L is a LONG_LITERAL, the comment yields no token, and
        // 2147483648 is an INTEGER_LITERAL with no error.
        List got = codes("p..greet(\"x\"); ::count = 2; plugin A with In -> Out; c->m(1L); /* c */ 2147483648", eq);
        int[] want = { sym.IDENTIFIER, sym.L_PLUGINV, sym.IDENTIFIER, sym.LPAREN, sym.STRING_LITERAL, sym.RPAREN, sym.SEMICOLON,
                       sym.L_COMPINV, sym.IDENTIFIER, sym.EQ, sym.INTEGER_LITERAL, sym.SEMICOLON,
                       sym.L_PLUGIN, sym.IDENTIFIER, sym.L_WITH, sym.IDENTIFIER, sym.L_CONNINV, sym.IDENTIFIER, sym.SEMICOLON,
                       sym.IDENTIFIER, sym.L_CONNINV, sym.IDENTIFIER, sym.LPAREN, sym.LONG_LITERAL, sym.RPAREN, sym.SEMICOLON,
                       sym.INTEGER_LITERAL };
        assertEquals(list(want), got);
        assertEquals(0, eq.errorCount());
    }

    @Test
    public void badInputIsReportedNotThrown() throws Exception {
        // The inputs are an unknown character, an unterminated string, an unterminated char, an
        // unterminated comment, and 9999999999, which unlike 2147483648 is reported.
        String[] bad = { "a # b", "\"open", "'x", "/* open", "9999999999" };
        for (int i = 0; i < bad.length; i++) {
            SilentErrorQueue eq = new SilentErrorQueue(10, "test");
            codes(bad[i], eq);
            // The input itself is used as the assertion message, so a failure shows which case
            // broke.
            assertEquals(bad[i], 1, eq.errorCount());
            assertEquals(ErrorInfo.LEXICAL_ERROR, ((ErrorInfo) eq.getErrors().get(0)).getErrorKind());
        }
    }
}
