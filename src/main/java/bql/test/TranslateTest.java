/*
 * Unit tests that fix the text produced when an expression is parsed by BqlParser and walked by
 * TranslationVisitor. Each test compares an expected string with the result of
 * translateExpression, which parses one expression and collects the visitor's output in a
 * StringHolder. Together the cases show the output form: property names and keywords are
 * uppercased, and whitespace between tokens is dropped except around word operators such as LIKE,
 * IN, IS, AND, OR and NOT. Most literal values are kept exactly as written.
 */
package bql.test;

import bql.parser.BqlParser;
import bql.parser.BqlParserVisitor;
import bql.parser.ParseException;
import bql.parser.extension.TokenAwareNode;
import bql.visitor.TranslationVisitor;

import org.junit.Assert;
import org.junit.Test;

public class TranslateTest {
  @Test
  public void testComparisonOperators() throws ParseException {
    Assert.assertEquals("A=2", translateExpression("a=2"));
    Assert.assertEquals("A<>2", translateExpression("a<>2"));
    // The input "!=" is accepted, but the output spells it "<>", so both spellings translate to
    // the same text.
    Assert.assertEquals("A<>2", translateExpression("a!=2"));
    Assert.assertEquals("A>2", translateExpression("a>2"));
    Assert.assertEquals("A>=2", translateExpression("a>=2"));
    Assert.assertEquals("A<2", translateExpression("a<2"));
    Assert.assertEquals("A<=2", translateExpression("a<=2"));
    // A space is emitted after LIKE even when the input has none, and the keyword is uppercased
    // while the pattern literal keeps its case.
    Assert.assertEquals("A LIKE '%xyz%'", translateExpression("a like'%xyz%'"));
    Assert.assertEquals("A LIKE '%xyz%'", translateExpression("a LIKE'%xyz%'"));
  }

  @Test
  public void testLiteralDataTypes() throws ParseException {
    Assert.assertEquals("A=12345", translateExpression("a=12345"));
    Assert.assertEquals("A=12.345", translateExpression("a=12.345"));
    // Numeric literals pass through unchanged, including the exponent form.
    Assert.assertEquals("A=12.345e-6", translateExpression("a=12.345e-6"));
    // The doubled quote that escapes a quote inside a string literal is kept as two quotes.
    Assert.assertEquals("A='xyz abc '' qwerty'", translateExpression("a='xyz abc '' qwerty'"));
    Assert.assertEquals("A=2009-01-01T00:00:00Z", translateExpression("a=2009-01-01T00:00:00Z"));
  }

  @Test
  public void testIn() throws ParseException {
    // List items lose their surrounding whitespace and are joined by bare commas, with one space
    // before the opening parenthesis.
    Assert.assertEquals("A IN (2,3,5,7)", translateExpression("a in(2,3    ,    5, 7)"));
    Assert.assertEquals("A IN (2,3,5,7)", translateExpression("a IN(2,3    ,    5, 7)"));
    Assert.assertEquals("A IN ('Hello World!')", translateExpression("a in  ( 'Hello World!' )"));
  }

  @Test
  public void testPropertyFunctions() throws ParseException {
    // Both the function name and the property are uppercased and the inner spaces are dropped,
    // while the compared literal 'ABC' stays as written.
    Assert.assertEquals("UPPER(A)='ABC'", translateExpression("upper ( a ) = 'ABC'"));
    Assert.assertEquals("UPPER(A)='ABC'", translateExpression("UPPER ( a ) = 'ABC'"));
    Assert.assertEquals("LOWER(A) LIKE '%xyz%'", translateExpression("lower ( a ) like'%xyz%'"));
  }

  @Test
  public void testIsNull() throws ParseException {
    Assert.assertEquals("A IS NULL", translateExpression("a  is  null"));
    Assert.assertEquals("A IS NULL", translateExpression("a  IS  NULL"));
  }

  @Test
  public void testDateRange() throws ParseException {
    // The bounds print in UTC, also beside the default zone's daylight-saving change.
    Assert.assertEquals("D>2009-03-08T08:30:00.000Z AND D<2009-03-08T09:30:00.000Z",
        translateExpression("d IN 2009-03-08T08:30:00Z(PT1H)"));
  }

  @Test
  public void testComplexProperty() throws ParseException {
    // The bracketed sub-expression of a complex property is translated in place, and the spaces
    // just inside the brackets are removed.
    Assert.assertEquals("RELATIONSHIP[A>2 AND B<10]", translateExpression("relationship[ a>2 and b<10 ]"));
  }

  @Test
  public void testWrappedExpression() throws ParseException {
    Assert.assertEquals("(A>2 AND B<10)", translateExpression("( a > 2  and  b < 10 )"));
    // Parentheses from the input are kept, so the grouping in the output matches the input.
    Assert.assertEquals("C<>'xyz' OR (A>2 AND B<10)", translateExpression("c != 'xyz' or( a > 2  and  b < 10 )"));
    Assert.assertEquals("(A>2 AND B<10) OR C<>'xyz'", translateExpression("( a > 2  and  b < 10 ) or c!= 'xyz'"));
  }

  @Test
  public void testLogicalOperators() throws ParseException {
    // A datetime with a numeric offset is kept verbatim, unlike the reformatted bounds of a date
    // range.
    Assert.assertEquals("NOT A>=2009-01-01T00:00:00+00:00", translateExpression("not a >= 2009-01-01T00:00:00+00:00"));
    Assert.assertEquals("A>=2009-01-01T00:00:00+00:00 AND B='xyz' AND C<42", translateExpression("a >= 2009-01-01T00:00:00+00:00 and b = 'xyz' and c < 42"));
    Assert.assertEquals("A>=2009-01-01T00:00:00+00:00 OR B='xyz' OR C<42", translateExpression("a >= 2009-01-01T00:00:00+00:00 or b = 'xyz' or c < 42"));
    // Mixed OR and AND print in input order, and no parentheses are added to show precedence.
    Assert.assertEquals("A>=2009-01-01T00:00:00+00:00 OR B='xyz' AND C<42", translateExpression("a >= 2009-01-01T00:00:00+00:00 or b = 'xyz' and c < 42"));
    Assert.assertEquals("A>=2009-01-01T00:00:00+00:00 OR B='xyz' AND NOT C<42", translateExpression("a >= 2009-01-01T00:00:00+00:00 OR b = 'xyz' AND NOT c < 42"));
  }

  @Test
  public void testPropertyRef() throws ParseException {
    Assert.assertEquals("ABC=2", translateExpression("abc=2"));
    // Hyphen, underscore and dot all stay part of one property name.
    Assert.assertEquals("ABC-DEF=2", translateExpression("abc-def=2"));
    Assert.assertEquals("ABC_DEF=2", translateExpression("abc_def=2"));
    Assert.assertEquals("ABC.DEF=2", translateExpression("abc.def=2"));
    // Only the local name after the braces is uppercased; the namespace inside the braces stays as
    // written.
    Assert.assertEquals("{urn:example.com:test}ABC=2", translateExpression("{urn:example.com:test}abc=2"));
  }

  /**
   * Returns null when the parser yields no node; otherwise the visitor writes into the
   * StringHolder passed as data, and that holder's text is returned. A ParseException is not
   * caught, so a bad expression fails the calling test.
   */
  private String translateExpression (String expression) throws ParseException {
    TokenAwareNode node = parseExpression (expression);
    if (node == null) {
      return null;
    }
    BqlParserVisitor visitor = new TranslationVisitor ();
    TranslationVisitor.StringHolder s = new TranslationVisitor.StringHolder ();
    // The value returned by jjtAccept is ignored, and the output is read only from s.
    node.jjtAccept (visitor, s);
    return s.getString ();
  }

  private TokenAwareNode parseExpression (String expression) throws ParseException {
    BqlParser p = BqlParser.getParser (expression);
    return p.Expression ();
  }
}
