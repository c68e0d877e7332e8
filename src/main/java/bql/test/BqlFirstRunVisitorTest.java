/*
 * Parses one expression, visits its root with BqlFirstRunVisitor into a StringHolder, and checks
 * the collected token text.
 */
package bql.test;

import static org.junit.Assert.assertEquals;

import bql.parser.BqlParser;
import bql.parser.ParseException;
import bql.parser.extension.TokenAwareNode;
import bql.visitor.BqlFirstRunVisitor;

import org.junit.Test;

/**
 * BqlFirstRunVisitor gives back the expression's tokens in order, each followed by a space.
 */
public class BqlFirstRunVisitorTest {
  @Test
  public void givesBackTheTokensInOrder() throws ParseException {
    // The namespace prefix, the mixed-case keywords and the quoted literal come back exactly as
    // written, each as one token.
    TokenAwareNode node = BqlParser.getParser("{urn:x}a>=2 AND upper(b) like 'x%'").Expression();
    BqlFirstRunVisitor.StringHolder tokens = new BqlFirstRunVisitor.StringHolder();
    // The holder is passed as the visitor's data argument, so the text builds up there and the
    // return value is ignored.
    node.jjtAccept(new BqlFirstRunVisitor(), tokens);
    // The root ends on the end-of-input token, whose image is empty.
    assertEquals("{urn:x} a >= 2 AND upper ( b ) like 'x%'  ", tokens.getString());
  }
}
