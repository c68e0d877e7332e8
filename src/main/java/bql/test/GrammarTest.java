/*
 * Exercises the BQL parser by feeding it single filter expressions and checking the node tree it
 * builds and the tokens those nodes hold. Every test goes through parseExpression, which returns
 * the root node. Tests of accepted input then walk down the tree by child index: they follow the
 * last child to a literal leaf, the first child to a property reference, or single-child links to
 * the first node that branches. At each stop they check the node class, the child count, and the
 * kind number and image of the node's first token. Tests of rejected input name the exception type
 * JUnit must see. Kind numbers are compared as bare integers, so they must match the numbering the
 * parser's token manager assigns.
 */
package bql.test;

import bql.parser.BqlParser;
import bql.parser.ParseException;
import bql.parser.Token;
import bql.parser.TokenMgrError;
import bql.parser.ZAndExpression;
import bql.parser.ZBeginComplexProperty;
import bql.parser.ZCompareExpression;
import bql.parser.ZComplexPropertyExpression;
import bql.parser.ZDateTime;
import bql.parser.ZDecimal;
import bql.parser.ZFloat;
import bql.parser.ZInExpression;
import bql.parser.ZInteger;
import bql.parser.ZLikeExpression;
import bql.parser.ZLiteral;
import bql.parser.ZModifiedPropertyRef;
import bql.parser.ZNotExpression;
import bql.parser.ZOrExpression;
import bql.parser.ZPropertyFunction;
import bql.parser.ZPropertyReference;
import bql.parser.ZRelationalExpression;
import bql.parser.ZSimplePropertyRef;
import bql.parser.ZString;
import bql.parser.ZWrappedExpression;
import bql.parser.extension.TokenAwareNode;

import org.junit.Assert;
import org.junit.Test;

/**
 * Has no fields, so each test builds and inspects its own tree and the tests do not depend on
 * running in any order.
 */
public class GrammarTest {
	@Test
	public void testParseInteger() throws ParseException {
		// For a comparison such as a=123456, the test expects that taking the last child at every
		// level ends on the right-hand value. The loop stops at the first node with no children.
		// Each cast assumes every child node is a TokenAwareNode.
		TokenAwareNode node = parseExpression("a=123456");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(node.jjtGetNumChildren()-1);
		Assert.assertTrue(node instanceof ZInteger);
		// The image keeps the digits exactly as typed, so the token carries source text, not a
		// converted number; the kind must be 40.
		Token t = node.getFirstToken();
		Assert.assertEquals(40, t.kind);
		Assert.assertEquals("123456", t.image);
	}

	@Test
	public void testParseDecimal() throws ParseException {
		// Same last-child descent as above; a value with a decimal point is expected to become a
		// ZDecimal leaf whose token kind is 44.
		TokenAwareNode node = parseExpression("a=123.456");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(node.jjtGetNumChildren()-1);
		Assert.assertTrue(node instanceof ZDecimal);
		Token t = node.getFirstToken();
		Assert.assertEquals(44, t.kind);
		Assert.assertEquals("123.456", t.image);
	}

	@Test
	public void testParseDecimalNoLeadingDigit() throws ParseException {
		// The leading minus and the missing integer part both stay inside the one literal token,
		// as the image -.456 shows, so the sign is not a separate node in the tree.
		TokenAwareNode node = parseExpression("a=-.456");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(node.jjtGetNumChildren()-1);
		Assert.assertTrue(node instanceof ZDecimal);
		Token t = node.getFirstToken();
		Assert.assertEquals(44, t.kind);
		Assert.assertEquals("-.456", t.image);
	}

	@Test
	public void testParseDecimalNoTrailingDigit() throws ParseException {
		// A trailing point with no fraction digits still forms one decimal token of kind 44, not
		// an integer followed by a stray point.
		TokenAwareNode node = parseExpression("a=123.");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(node.jjtGetNumChildren()-1);
		Assert.assertTrue(node instanceof ZDecimal);
		Token t = node.getFirstToken();
		Assert.assertEquals(44, t.kind);
		Assert.assertEquals("123.", t.image);
	}

	@Test(expected = ParseException.class)
	public void testParseDecimal2DP() throws ParseException {
		// Two points in a row fail in the parser, not the lexer, because ParseException rather
		// than TokenMgrError is the expected type.
		parseExpression("a=123..456");
	}

	@Test
	public void testParseFloat() throws ParseException {
		// Sign, integer part, fraction and signed exponent all land in one token of kind 42, which
		// differs from the decimal kind 44. The leaf class ZFloat tells the two apart.
		TokenAwareNode node = parseExpression("a=-123.456e-16");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(node.jjtGetNumChildren()-1);
		Assert.assertTrue(node instanceof ZFloat);
		Token t = node.getFirstToken();
		Assert.assertEquals(42, t.kind);
		Assert.assertEquals("-123.456e-16", t.image);
	}

	@Test
	public void testParseFloatNoLeadingDigits() throws ParseException {
		// The fraction-only form .456 with an exponent is still a float, in the same way -.456 was
		// accepted as a decimal.
		TokenAwareNode node = parseExpression("a=.456e-16");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(node.jjtGetNumChildren()-1);
		Assert.assertTrue(node instanceof ZFloat);
		Token t = node.getFirstToken();
		Assert.assertEquals(42, t.kind);
		Assert.assertEquals(".456e-16", t.image);
	}

	@Test
	public void testParseFloatNoTrailingDigits() throws ParseException {
		// A point directly before the exponent, with no fraction digits, is accepted as a float.
		TokenAwareNode node = parseExpression("a=-123.e16");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(node.jjtGetNumChildren()-1);
		Assert.assertTrue(node instanceof ZFloat);
		Token t = node.getFirstToken();
		Assert.assertEquals(42, t.kind);
		Assert.assertEquals("-123.e16", t.image);
	}

	@Test
	public void testParseFloatNoDP() throws ParseException {
		// An exponent alone, with no point at all, is enough for the float kind 42 rather than the
		// integer kind 40; the plus sign on the exponent stays in the image.
		TokenAwareNode node = parseExpression("a=123e+16");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(node.jjtGetNumChildren()-1);
		Assert.assertTrue(node instanceof ZFloat);
		Token t = node.getFirstToken();
		Assert.assertEquals(42, t.kind);
		Assert.assertEquals("123e+16", t.image);
	}

	@Test(expected = ParseException.class)
	public void testParseFloat2DP() throws ParseException {
		// A doubled point is rejected in float form too, and again by the parser rather than the
		// lexer.
		parseExpression("a=123..456e3");
	}

	@Test(expected = ParseException.class)
	public void testParseFloat2exp() throws ParseException {
		// Two exponent markers in a row make the text fail to parse.
		parseExpression("a=123.456ee3");
	}

	@Test(expected = ParseException.class)
	public void testParseFloatWithMinus() throws ParseException {
		// A minus directly after the point is not taken as part of the number, and the leftover
		// text cannot form a valid expression.
		parseExpression("a=123.-456e3");
	}

	@Test
	public void testParseString() throws ParseException {
		// In Java source \' inside double quotes is just a quote character, so the query text is
		// 'abc '' xyz' with a doubled quote inside. The lexer keeps the whole thing as one string
		// token of kind 45, and the image keeps the outer quotes as well.
		TokenAwareNode node = parseExpression("a='abc \'\' xyz'");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(node.jjtGetNumChildren()-1);
		Assert.assertTrue(node instanceof ZString);
		Token t = node.getFirstToken();
		Assert.assertEquals(45, t.kind);
		Assert.assertEquals("'abc \'\' xyz'", t.image);
	}

	@Test
	public void testParseStringWithStrangeCharacters() throws ParseException {
		// Punctuation, a backspace, newline, form feed, tab and two non-ASCII characters all pass
		// through the string token unchanged. The expected image is the whole quoted text, quotes
		// included.
		String s = "'~`!@#$%^&*();;,..,/\b\n\f\t\u00A1\u00A7'";
		TokenAwareNode node = parseExpression("a=" + s);
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(node.jjtGetNumChildren()-1);
		Assert.assertTrue(node instanceof ZString);
		Token t = node.getFirstToken();
		Assert.assertEquals(45, t.kind);
		Assert.assertEquals(s, t.image);
	}

	@Test(expected = TokenMgrError.class)
	public void testParseStringNoCloseQuote() throws ParseException {
		// An unclosed quote fails in the lexer, so TokenMgrError is expected. It is unchecked,
		// which is why the method only declares ParseException.
		parseExpression("a=\'abc");
	}

	@Test
	public void testParseDate() throws ParseException {
		// A date-time with a Z suffix is one token of kind 56 under a ZDateTime leaf. The image is
		// kept verbatim, with no normalising of the zone.
		TokenAwareNode node = parseExpression("a=2009-01-01T00:00:00Z");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(node.jjtGetNumChildren()-1);
		Assert.assertTrue(node instanceof ZDateTime);
		Token t = node.getFirstToken();
		Assert.assertEquals(56, t.kind);
		Assert.assertEquals("2009-01-01T00:00:00Z", t.image);
	}

	@Test
	public void testParseDateWithLongUtc() throws ParseException {
		// A numeric zero offset written as +00:00 is accepted as an alternative to the Z suffix.
		TokenAwareNode node = parseExpression("a=1999-12-31T23:59:59+00:00");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(node.jjtGetNumChildren()-1);
		Assert.assertTrue(node instanceof ZDateTime);
		Token t = node.getFirstToken();
		Assert.assertEquals(56, t.kind);
		Assert.assertEquals("1999-12-31T23:59:59+00:00", t.image);
	}

	@Test
	public void testParseDateWithPlusTimezone() throws ParseException {
		// A positive hour offset stays in the image exactly as written.
		TokenAwareNode node = parseExpression("a=2010-09-09T11:22:33+03:00");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(node.jjtGetNumChildren()-1);
		Assert.assertTrue(node instanceof ZDateTime);
		Token t = node.getFirstToken();
		Assert.assertEquals(56, t.kind);
		Assert.assertEquals("2010-09-09T11:22:33+03:00", t.image);
	}

	@Test
	public void testParseDateWithMinusTimezone() throws ParseException {
		// A negative offset is accepted, and the minus is kept inside the date token rather than
		// being read as a separate sign.
		TokenAwareNode node = parseExpression("a=3120-10-22T09:39:49-11:00");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(node.jjtGetNumChildren()-1);
		Assert.assertTrue(node instanceof ZDateTime);
		Token t = node.getFirstToken();
		Assert.assertEquals(56, t.kind);
		Assert.assertEquals("3120-10-22T09:39:49-11:00", t.image);
	}

	@Test
	public void testParseDateWithFraction10() throws ParseException {
		// Fractional seconds from one to six digits are accepted across this test and the five
		// below it, each kept verbatim between the seconds and the offset.
		TokenAwareNode node = parseExpression("a=2010-06-29T15:49:39.1-11:00");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(node.jjtGetNumChildren()-1);
		Assert.assertTrue(node instanceof ZDateTime);
		Token t = node.getFirstToken();
		Assert.assertEquals(56, t.kind);
		Assert.assertEquals("2010-06-29T15:49:39.1-11:00", t.image);
	}

	@Test
	public void testParseDateWithFraction100() throws ParseException {
		TokenAwareNode node = parseExpression("a=2010-06-29T15:49:39.12-11:00");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(node.jjtGetNumChildren()-1);
		Assert.assertTrue(node instanceof ZDateTime);
		Token t = node.getFirstToken();
		Assert.assertEquals(56, t.kind);
		Assert.assertEquals("2010-06-29T15:49:39.12-11:00", t.image);
	}

	@Test
	public void testParseDateWithFraction1000() throws ParseException {
		TokenAwareNode node = parseExpression("a=2010-06-29T15:49:39.123-11:00");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(node.jjtGetNumChildren()-1);
		Assert.assertTrue(node instanceof ZDateTime);
		Token t = node.getFirstToken();
		Assert.assertEquals(56, t.kind);
		Assert.assertEquals("2010-06-29T15:49:39.123-11:00", t.image);
	}

	@Test
	public void testParseDateWithFraction10000() throws ParseException {
		TokenAwareNode node = parseExpression("a=2010-06-29T15:49:39.1234-11:00");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(node.jjtGetNumChildren()-1);
		Assert.assertTrue(node instanceof ZDateTime);
		Token t = node.getFirstToken();
		Assert.assertEquals(56, t.kind);
		Assert.assertEquals("2010-06-29T15:49:39.1234-11:00", t.image);
	}

	@Test
	public void testParseDateWithFraction100000() throws ParseException {
		TokenAwareNode node = parseExpression("a=2010-06-29T15:49:39.12345-11:00");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(node.jjtGetNumChildren()-1);
		Assert.assertTrue(node instanceof ZDateTime);
		Token t = node.getFirstToken();
		Assert.assertEquals(56, t.kind);
		Assert.assertEquals("2010-06-29T15:49:39.12345-11:00", t.image);
	}

	@Test
	public void testParseDateWithFraction1000000() throws ParseException {
		// Six fraction digits is the longest form these tests accept; longer fractions are not
		// covered here.
		TokenAwareNode node = parseExpression("a=2010-06-29T15:49:39.123456-11:00");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(node.jjtGetNumChildren()-1);
		Assert.assertTrue(node instanceof ZDateTime);
		Token t = node.getFirstToken();
		Assert.assertEquals(56, t.kind);
		Assert.assertEquals("2010-06-29T15:49:39.123456-11:00", t.image);
	}

	@Test(expected = ParseException.class)
	public void testParseDateMissingDay() throws ParseException {
		// Leaving out the day makes the text fail in the parser rather than the lexer.
		parseExpression("a=2009-06T11:22:33Z");
	}

	@Test(expected = ParseException.class)
	public void testParseDateMissingT() throws ParseException {
		// Without the T separator, the date and time run together and the text no longer parses.
		parseExpression("a=2009-06-1411:22:33Z");
	}

	@Test(expected = ParseException.class)
	public void testParseDateMissingSecond() throws ParseException {
		// Seconds are required; a time with only hours and minutes is rejected.
		parseExpression("a=2009-06-14T11:22Z");
	}

	@Test(expected = ParseException.class)
	public void testParseDate2DigitYear() throws ParseException {
		// A two-digit year is rejected, so the year field needs four digits.
		parseExpression("a=09-06-14T11:22:33Z");
	}

	@Test(expected = ParseException.class)
	public void testParseDateMonthTooBig() throws ParseException {
		// Out-of-range fields are rejected: month 13 here, and below day 32, hour 24, minute 60
		// and second 60. All of them surface as ParseException rather than a lexer error.
		parseExpression("a=2009-13-14T11:22:33Z");
	}

	@Test(expected = ParseException.class)
	public void testParseDateDayTooBig() throws ParseException {
		parseExpression("a=2009-12-32T11:22:33Z");
	}

	@Test(expected = ParseException.class)
	public void testParseDateHourTooBig() throws ParseException {
		parseExpression("a=2009-12-31T24:22:33Z");
	}

	@Test(expected = ParseException.class)
	public void testParseDateMinuteTooBig() throws ParseException {
		parseExpression("a=2009-12-31T11:60:33Z");
	}

	@Test(expected = ParseException.class)
	public void testParseDateSecondTooBig() throws ParseException {
		parseExpression("a=2009-12-31T11:22:60Z");
	}

	@Test(expected = TokenMgrError.class)
	public void testParseDateWithSlash() throws ParseException {
		// A slash cannot start any token, so the failure comes from the lexer as TokenMgrError,
		// unlike the range errors above.
		parseExpression("a=2009/12/31T11:22:33Z");
	}

	@Test(expected = ParseException.class)
	public void testParseDate3digitMonth() throws ParseException {
		// A three-digit month is rejected even though its numeric value is in range, so each field
		// has a fixed digit count.
		parseExpression("a=2009-012-31T11:22:33Z");
	}

	@Test(expected = ParseException.class)
	public void testParseDate3digitMinute() throws ParseException {
		// The same fixed-width rule applies to the minute field.
		parseExpression("a=2009-12-31T11:022:33Z");
	}

	@Test
	public void testParseWrappedExpression() throws ParseException {
		// Even a plain comparison sits under the full chain of Or, And, Not and Relational nodes,
		// each with a single child. The parentheses add a ZWrappedExpression whose single child is
		// a new ZOrExpression, so the chain starts again inside the parentheses.
		TokenAwareNode node = parseExpression("(a=1)");
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZOrExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZAndExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZNotExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZRelationalExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZWrappedExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZOrExpression);
	}

	@Test
	public void testParseOr() throws ParseException {
		// With two operands, the top ZOrExpression holds two children, one per operand.
		TokenAwareNode node = parseExpression("a=1 or b=2");
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZOrExpression);
		Assert.assertEquals(2, node.jjtGetNumChildren());
	}

	@Test
	public void testParseOr3Expr() throws ParseException {
		// The keyword is accepted in both lower and upper case. Three operands become one
		// ZOrExpression with three children, not nested pairs.
		TokenAwareNode node = parseExpression("a=1 or b=2 OR c=3");
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZOrExpression);
		Assert.assertEquals(3, node.jjtGetNumChildren());
	}

	@Test
	public void testParseOrWithParens() throws ParseException {
		// The parenthesised pair counts as a single operand, so the top ZOrExpression has two
		// children rather than three.
		TokenAwareNode node = parseExpression("(a=1 or b=2) OR c=3");
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZOrExpression);
		Assert.assertEquals(2, node.jjtGetNumChildren());
	}

	@Test
	public void testParseAnd() throws ParseException {
		// Two hops are needed, root to Or and Or to And, because the And sits inside the Or level
		// even when no or keyword appears.
		TokenAwareNode node = parseExpression("a=1 and b=2");
		node = (TokenAwareNode) node.jjtGetChild(0);
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZAndExpression);
		Assert.assertEquals(2, node.jjtGetNumChildren());
	}

	@Test
	public void testParseAnd3Expr() throws ParseException {
		// Mixed-case and-keywords also flatten into one ZAndExpression with one child per operand.
		TokenAwareNode node = parseExpression("a=1 and b=2 AND c=3");
		node = (TokenAwareNode) node.jjtGetChild(0);
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZAndExpression);
		Assert.assertEquals(3, node.jjtGetNumChildren());
	}

	@Test
	public void testParseProperty() throws ParseException {
		// Following child 0 at every level reaches the left operand. For abc=1 that is a
		// ZSimplePropertyRef whose first token is the name, with kind 46.
		TokenAwareNode node = parseExpression("abc=1");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZSimplePropertyRef);
		Token t = node.getFirstToken();
		Assert.assertEquals(46, t.kind);
		Assert.assertEquals("abc", t.image);
	}

	@Test
	public void testParsePropertyWithDash() throws ParseException {
		// A dash inside a name stays in the one name token, so abc-z is not split at the dash.
		TokenAwareNode node = parseExpression("abc-z=1");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZSimplePropertyRef);
		Token t = node.getFirstToken();
		Assert.assertEquals(46, t.kind);
		Assert.assertEquals("abc-z", t.image);
	}

	@Test
	public void testParsePropertyWithDot() throws ParseException {
		// A dot inside a name is likewise kept in the single name token.
		TokenAwareNode node = parseExpression("abc.z=1");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZSimplePropertyRef);
		Token t = node.getFirstToken();
		Assert.assertEquals(46, t.kind);
		Assert.assertEquals("abc.z", t.image);
	}

	@Test
	public void testParsePropertyWithUnderscore() throws ParseException {
		// An underscore inside a name is also part of the name token.
		TokenAwareNode node = parseExpression("abc_z=1");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZSimplePropertyRef);
		Token t = node.getFirstToken();
		Assert.assertEquals(46, t.kind);
		Assert.assertEquals("abc_z", t.image);
	}

	@Test
	public void testParsePropertyWithNamespace() throws ParseException {
		// The braces prefix is its own token of kind 47 and is the property node's first token.
		// The bare name follows as the next token in the chain, which is reached through
		// Token.next.
		TokenAwareNode node = parseExpression("{xyz}abc=1");
		while (node.jjtGetNumChildren() > 0)
			node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZSimplePropertyRef);
		Token t = node.getFirstToken();
		Assert.assertEquals(47, t.kind);
		Assert.assertEquals("{xyz}", t.image);

		t = t.next;
		Assert.assertEquals(46, t.kind);
		Assert.assertEquals("abc", t.image);
	}

	@Test(expected = ParseException.class)
	public void testParsePropertyWithComma() throws ParseException {
		// A comma cannot appear in a property name, so the text fails to parse.
		parseExpression("abc,z=1");
	}

	@Test
	public void testParseOperatorLess() throws ParseException {
		// This loop skips nodes with exactly one child and stops at the first node that branches.
		// Here that is the comparison, with three children: left operand, operator and right
		// operand. Child 1 is the operator node, and its first token's kind names the operator;
		// for < it is 17.
		TokenAwareNode node = parseExpression("a<1");
		while (node.jjtGetNumChildren() == 1)
			node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZCompareExpression);
		Assert.assertEquals(3, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(1);
		Token t = node.getFirstToken();
		Assert.assertEquals(17, t.kind);
	}

	@Test(expected = ParseException.class)
	public void testParseOperatorLessWithString() throws ParseException {
		// Ordering operators reject a string on the right, and the tests for <=, > and >= below do
		// the same. The = operator accepts strings, as testParseString shows.
		parseExpression("a<'z'");
	}

	@Test
	public void testParseOperatorLessEqual() throws ParseException {
		TokenAwareNode node = parseExpression("a<=1");
		while (node.jjtGetNumChildren() == 1)
			node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZCompareExpression);
		Assert.assertEquals(3, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(1);
		Token t = node.getFirstToken();
		// Same three-child shape as for <, with the operator token kind 19.
		Assert.assertEquals(19, t.kind);
	}

	@Test(expected = ParseException.class)
	public void testParseOperatorLessEqualWithString() throws ParseException {
		parseExpression("a<='z'");
	}

	@Test
	public void testParseOperatorGreater() throws ParseException {
		TokenAwareNode node = parseExpression("a>1");
		while (node.jjtGetNumChildren() == 1)
			node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZCompareExpression);
		Assert.assertEquals(3, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(1);
		Token t = node.getFirstToken();
		// The operator token kind is 21.
		Assert.assertEquals(21, t.kind);
	}

	@Test(expected = ParseException.class)
	public void testParseOperatorGreaterWithString() throws ParseException {
		parseExpression("a>'z'");
	}

	@Test
	public void testParseOperatorGreaterEqual() throws ParseException {
		TokenAwareNode node = parseExpression("a>=1");
		while (node.jjtGetNumChildren() == 1)
			node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZCompareExpression);
		Assert.assertEquals(3, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(1);
		Token t = node.getFirstToken();
		// The operator token kind is 23.
		Assert.assertEquals(23, t.kind);
	}

	@Test(expected = ParseException.class)
	public void testParseOperatorGreaterEqualWithString() throws ParseException {
		parseExpression("a>='z'");
	}

	@Test
	public void testParseOperatorNotEqual2() throws ParseException {
		TokenAwareNode node = parseExpression("a!=1");
		while (node.jjtGetNumChildren() == 1)
			node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZCompareExpression);
		Assert.assertEquals(3, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(1);
		Token t = node.getFirstToken();
		// The != spelling gives kind 15, while <> in the next test gives 14. Any code that handles
		// inequality by kind therefore has to accept both numbers.
		Assert.assertEquals(15, t.kind);
	}

	@Test
	public void testParseOperatorNotEqual1() throws ParseException {
		TokenAwareNode node = parseExpression("a<>1");
		while (node.jjtGetNumChildren() == 1)
			node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZCompareExpression);
		Assert.assertEquals(3, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(1);
		Token t = node.getFirstToken();
		// <> is lexed as one operator token of its own kind, not as < followed by >.
		Assert.assertEquals(14, t.kind);
	}

	@Test
	public void testParseIn() throws ParseException {
        // An in-list sits under the same single-child chain as a comparison, ending in a
        // ZInExpression node.
        TokenAwareNode node = parseExpression("a in (1,2,3)");
		node = (TokenAwareNode) node.jjtGetChild(0);
        Assert.assertTrue(node instanceof ZOrExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZAndExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
        Assert.assertTrue(node instanceof ZNotExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZRelationalExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
        Assert.assertTrue(node instanceof ZInExpression);
		// Four children for three values here, and three for two values in the next tests, fits
		// one child for the left side plus one per listed value. Child 1 is therefore the first
		// value. The getClass check is exact, so a subclass of ZLiteral would fail it.
		Assert.assertEquals(4, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(1);
		Token t = node.getFirstToken();
        Assert.assertEquals(ZLiteral.class, node.getClass());
		Assert.assertEquals("1", t.image);
	}

	@Test
	public void testParseIn2Args() throws ParseException {
        // The keyword works in upper case. A string value keeps its quotes in the token image.
        TokenAwareNode node = parseExpression("a IN ('abc','xyz')");
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZOrExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZAndExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
        Assert.assertTrue(node instanceof ZNotExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZRelationalExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
        Assert.assertTrue(node instanceof ZInExpression);
		Assert.assertEquals(3, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(1);
		Token t = node.getFirstToken();
        Assert.assertEquals(ZLiteral.class, node.getClass());
		Assert.assertEquals("'abc'", t.image);
	}

	@Test
	public void testParseInDateArgs() throws ParseException {
        // No space is needed before the parenthesis, and date-time values are accepted in the
        // list.
        TokenAwareNode node = parseExpression("a in(2009-01-01T00:00:00Z,2010-01-01T00:00:00Z)");
		node = (TokenAwareNode) node.jjtGetChild(0);
        Assert.assertTrue(node instanceof ZOrExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZAndExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
        Assert.assertTrue(node instanceof ZNotExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
        Assert.assertTrue(node instanceof ZRelationalExpression);
        Assert.assertEquals(1, node.jjtGetNumChildren());
        node = (TokenAwareNode) node.jjtGetChild(0);
        Assert.assertTrue(node instanceof ZInExpression);
        Assert.assertEquals(3, node.jjtGetNumChildren());
	}

	@Test(expected = ParseException.class)
	public void testParseInDifferentTypes() throws ParseException {
		// Mixing integer, decimal and float literals in one list makes the parse fail.
		parseExpression("a in (1,2.1,3.1e4)");
	}

	@Test
	public void testParseLike() throws ParseException {
		// A like expression has two children: the property and the pattern operand.
		TokenAwareNode node = parseExpression("a like '%ab_c%'");
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZOrExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZAndExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZNotExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZRelationalExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZLikeExpression);
		Assert.assertEquals(2, node.jjtGetNumChildren());
	}

	@Test(expected = ParseException.class)
	public void testParseLikeWrongType() throws ParseException {
		parseExpression("a like 1");        // like must have a string
	}

	@Test
	public void testParseFunctionUpper() throws ParseException {
		// A function call on the left changes the left side of the comparison. ZPropertyReference
		// holds one ZModifiedPropertyRef, which has two children, and the first of those is the
		// function node. The function node has no children, and its first token kind, 35 for
		// upper, identifies the function.
		TokenAwareNode node = parseExpression("upper(a)='ABC'");
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZOrExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZAndExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZNotExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZRelationalExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZCompareExpression);
		Assert.assertEquals(3, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZPropertyReference);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZModifiedPropertyRef);
		Assert.assertEquals(2, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZPropertyFunction);
		Assert.assertEquals(0, node.jjtGetNumChildren());
		Token t = node.getFirstToken();
		Assert.assertEquals(35, t.kind);
	}

	@Test
	public void testParseFunctionLower() throws ParseException {
		// The upper-case spelling is accepted and gives kind 36. The tree shape is the same as for
		// upper, so only the token kind tells the two functions apart.
		TokenAwareNode node = parseExpression("LOWER(a)='xyz'");
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZOrExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZAndExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZNotExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZRelationalExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZCompareExpression);
		Assert.assertEquals(3, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZPropertyReference);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZModifiedPropertyRef);
		Assert.assertEquals(2, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZPropertyFunction);
		Assert.assertEquals(0, node.jjtGetNumChildren());
		Token t = node.getFirstToken();
		Assert.assertEquals(36, t.kind);
	}

    @Test
	public void testParseComplexProperty() throws ParseException {
		// A bracketed condition after a property builds a ZComplexPropertyExpression with two
		// children. The first is ZBeginComplexProperty wrapping the property reference. The second
		// is the bracket contents, parsed as a full ZOrExpression that may itself contain
		// parentheses.
		TokenAwareNode node = parseExpression("a[b=2 or (c=3 and d=4)]");
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZOrExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZAndExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZNotExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZRelationalExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZComplexPropertyExpression);
        Assert.assertEquals(2, node.jjtGetNumChildren());
        TokenAwareNode left = (TokenAwareNode) node.jjtGetChild(0);
        Assert.assertTrue(left instanceof ZBeginComplexProperty);
        Assert.assertEquals(2, node.jjtGetNumChildren());
        left = (TokenAwareNode) left.jjtGetChild(0);
        Assert.assertTrue(left instanceof ZSimplePropertyRef);
        TokenAwareNode right = (TokenAwareNode) node.jjtGetChild(1);
        Assert.assertTrue(right instanceof ZOrExpression);
	}

	@Test
	public void testParseComplexPropertyWithNamespace() throws ParseException {
		// A namespace prefix on the property does not change the shape of the tree asserted here.
		TokenAwareNode node = parseExpression("{xyz}a[b=2 or (c=3 and d=4)]");
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZOrExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZAndExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZNotExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZRelationalExpression);
		Assert.assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode) node.jjtGetChild(0);
		Assert.assertTrue(node instanceof ZComplexPropertyExpression);
        Assert.assertEquals(2, node.jjtGetNumChildren());
        TokenAwareNode left = (TokenAwareNode) node.jjtGetChild(0);
        Assert.assertTrue(left instanceof ZBeginComplexProperty);
        Assert.assertEquals(2, node.jjtGetNumChildren());
        left = (TokenAwareNode) left.jjtGetChild(0);
        Assert.assertTrue(left instanceof ZSimplePropertyRef);
        TokenAwareNode right = (TokenAwareNode) node.jjtGetChild(1);
        Assert.assertTrue(right instanceof ZOrExpression);
	}

	@Test(expected = ParseException.class)
	public void testParseComplexPropertyWithFunction() throws ParseException {
		// A function-modified property cannot open a bracketed condition; the text fails to parse.
		parseExpression("upper(a)[b=2 or (c=3 and d=4)]");
	}

	private TokenAwareNode parseExpression(String expression) throws ParseException {
		// Gets a parser for the text through the static factory and runs the top-level Expression
		// rule. The root node it returns is where every test above starts its walk. Lexer and
		// parser failures propagate unchanged to the test.
		BqlParser p = BqlParser.getParser(expression);
		return p.Expression();
	}
}
