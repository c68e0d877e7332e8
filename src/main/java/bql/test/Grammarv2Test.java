/*
 * Checks the parse trees built for comparison and IN expressions written with two-letter operators
 * in mixed case, with plus signs or spaces as separators. Each test parses a string through
 * parseExpression and follows child 0 from the root down through ZOrExpression, ZAndExpression,
 * ZNotExpression and ZRelationalExpression. It then checks the children of the final compare or IN
 * node by the kind and image of each child's first token. ParseException is not caught, so a
 * string the grammar rejects fails the test with that exception.
 */
package bql.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bql.parser.BqlParser;
import bql.parser.ParseException;
import bql.parser.Token;
import bql.parser.ZAndExpression;
import bql.parser.ZCompareExpression;
import bql.parser.ZInExpression;
import bql.parser.ZLiteral;
import bql.parser.ZNotExpression;
import bql.parser.ZOrExpression;
import bql.parser.ZRelationalExpression;
import bql.parser.extension.TokenAwareNode;

import org.junit.Test;

public class Grammarv2Test {

	///////////////////////////////////////////////////////////////////////////
	// Start with some tests for the OP2 operators
	///////////////////////////////////////////////////////////////////////////

	@Test
	public void testEqual2() throws ParseException {
		// Plus signs separate the parts here: the string yields a left name a, the eq operator and
		// the single-quoted string, whose image keeps its quote characters.
		TokenAwareNode node = parseExpression("a+eq+'this is a string'");

		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZOrExpression);
		// Each level must hold exactly one child before the walk goes down, because the test only
		// follows child 0 and an extra child would otherwise go unchecked.
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZAndExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZNotExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZRelationalExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZCompareExpression);
		// The compare node holds the left operand at index 0, the operator at 1 and the right
		// operand at 2.
		assertEquals(3, node.jjtGetNumChildren());
		TokenAwareNode n = (TokenAwareNode)node.jjtGetChild(0);
		Token t = n.getFirstToken();
		// The same kind, 46, is asserted for every left-hand name in this class: a, abc, def-z,
		// qw.rt and as_z.
		assertEquals(46, t.kind);
		assertEquals("a", t.image);
		n = (TokenAwareNode)node.jjtGetChild(1);
		t = n.getFirstToken();
		// Only the operator token's kind is checked, not its image, so any spelling that produces
		// this kind would pass.
		assertEquals(13, t.kind);
		n = (TokenAwareNode)node.jjtGetChild(2);
		t = n.getFirstToken();
		assertEquals(45, t.kind);
		assertEquals("'this is a string'", t.image);
	}

	@Test
	public void testEqual2DoubleQuotes() throws ParseException {
		// Same shape as testEqual2, but the right operand uses double quotes.
		TokenAwareNode node = parseExpression("a+eq+\"this is a string\"");

		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZOrExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZAndExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZNotExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZRelationalExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZCompareExpression);
		assertEquals(3, node.jjtGetNumChildren());
		TokenAwareNode n = (TokenAwareNode)node.jjtGetChild(0);
		Token t = n.getFirstToken();
		assertEquals(46, t.kind);
		assertEquals("a", t.image);
		n = (TokenAwareNode)node.jjtGetChild(1);
		t = n.getFirstToken();
		assertEquals(13, t.kind);
		n = (TokenAwareNode)node.jjtGetChild(2);
		t = n.getFirstToken();
		// Double quotes give the same kind, 45, as the single-quoted string in testEqual2.
		assertEquals(45, t.kind);

		// The image keeps the double quotes, so a visitor reading this token must strip them
		// itself.
		assertEquals("\"this is a string\"", t.image);
	}

	@Test
	public void testNotEqual3() throws ParseException {
		// Doubled plus signs on both sides of ne are still consumed as separators, leaving exactly
		// the three parts abc, ne and 12345.789.
		TokenAwareNode node = parseExpression("abc++ne++12345.789");

		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZOrExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZAndExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZNotExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZRelationalExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZCompareExpression);
		assertEquals(3, node.jjtGetNumChildren());

		TokenAwareNode n = (TokenAwareNode)node.jjtGetChild(0);
		Token t = n.getFirstToken();
		assertEquals(46, t.kind);
		assertEquals("abc", t.image);

		n = (TokenAwareNode)node.jjtGetChild(1);
		t = n.getFirstToken();
		assertEquals(16, t.kind);
		n = (TokenAwareNode)node.jjtGetChild(2);
		t = n.getFirstToken();
		// A plain decimal such as 12345.789 gets kind 44, while the exponent forms in the next two
		// tests get kind 42.
		assertEquals(44, t.kind);
		assertEquals("12345.789", t.image);
	}

	@Test
	public void testLessEqual2() throws ParseException {
		// The operator is written lE in mixed case with spaces around it; the hyphen in def-z
		// stays part of the name, and -1e6 is a single token that includes its sign.
		TokenAwareNode node = parseExpression("def-z lE -1e6");

		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZOrExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZAndExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZNotExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZRelationalExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZCompareExpression);
		assertEquals(3, node.jjtGetNumChildren());

		TokenAwareNode n = (TokenAwareNode)node.jjtGetChild(0);
		Token t = n.getFirstToken();
		assertEquals(46, t.kind);
		assertEquals("def-z", t.image);

		n = (TokenAwareNode)node.jjtGetChild(1);
		t = n.getFirstToken();
		assertEquals(20, t.kind);
		n = (TokenAwareNode)node.jjtGetChild(2);
		t = n.getFirstToken();
		assertEquals(42, t.kind);
		assertEquals("-1e6", t.image);
	}

	@Test
	public void testGreaterEqual2() throws ParseException {
		// After qw.rt come a plus, a space, ge and four plus signs; none of them reach the right
		// operand, whose image starts at the minus sign of -1.23e-6.
		TokenAwareNode node = parseExpression("qw.rt+ ge++++-1.23e-6");

		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZOrExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZAndExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZNotExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZRelationalExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZCompareExpression);
		assertEquals(3, node.jjtGetNumChildren());

		TokenAwareNode n = (TokenAwareNode)node.jjtGetChild(0);
		Token t = n.getFirstToken();
		assertEquals(46, t.kind);
		assertEquals("qw.rt", t.image);

		n = (TokenAwareNode)node.jjtGetChild(1);
		t = n.getFirstToken();
		assertEquals(24, t.kind);
		n = (TokenAwareNode)node.jjtGetChild(2);
		t = n.getFirstToken();
		assertEquals(42, t.kind);
		assertEquals("-1.23e-6", t.image);
	}

	@Test
	public void testGreaterThan2() throws ParseException {
		// The plus directly before the date-time is a separator, not a sign: the asserted image
		// begins at 2010.
		TokenAwareNode node = parseExpression("as_z + GT+ +2010-02-23T11:23:45Z");

		// Must be one child of ZOrExpression and that child must be ZAndExpr
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZOrExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZAndExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZNotExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZRelationalExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZCompareExpression);
		assertEquals(3, node.jjtGetNumChildren());

		TokenAwareNode n = (TokenAwareNode)node.jjtGetChild(0);
		Token t = n.getFirstToken();
		assertEquals(46, t.kind);
		assertEquals("as_z", t.image);

		n = (TokenAwareNode)node.jjtGetChild(1);
		t = n.getFirstToken();
		assertEquals(22, t.kind);
		n = (TokenAwareNode)node.jjtGetChild(2);
		t = n.getFirstToken();
		// A date-time ending in Z gets kind 56.
		assertEquals(56, t.kind);
		assertEquals("2010-02-23T11:23:45Z", t.image);
	}

	@Test
	public void testLessThan2() throws ParseException {
		// The plus inside +01:00 belongs to the time zone offset and stays in the image, unlike
		// the separator plus signs around lT.
		TokenAwareNode node = parseExpression("as_z+lT+2010-02-23T11:23:45+01:00");

		// Must be one child of ZOrExpression
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZOrExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZAndExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZNotExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZRelationalExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZCompareExpression);
		assertEquals(3, node.jjtGetNumChildren());

		TokenAwareNode n = (TokenAwareNode)node.jjtGetChild(0);
		Token t = n.getFirstToken();
		assertEquals(46, t.kind);
		assertEquals("as_z", t.image);

		n = (TokenAwareNode)node.jjtGetChild(1);
		t = n.getFirstToken();
		assertEquals(18, t.kind);
		n = (TokenAwareNode)node.jjtGetChild(2);
		t = n.getFirstToken();
		// The offset form gets the same kind, 56, as the Z form in testGreaterThan2.
		assertEquals(56, t.kind);
		assertEquals("2010-02-23T11:23:45+01:00", t.image);
	}

	@Test
	public void testParseIn2Args() throws ParseException {
		// The chain ends in ZInExpression instead of ZCompareExpression, still with three children
		// for the name and the two quoted values in the parenthesised list.
		TokenAwareNode node = parseExpression("a IN (\"abc\",\"xyz\")");

		// Must be one child of ZOrExpression
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZOrExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZAndExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZNotExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZRelationalExpression);
		assertEquals(1, node.jjtGetNumChildren());
		node = (TokenAwareNode)node.jjtGetChild(0);
		assertTrue(node instanceof ZInExpression);
		assertEquals(3, node.jjtGetNumChildren());

		// Child 1 is the first list value, a ZLiteral whose image keeps its double quotes;
		// children 0 and 2 are not checked.
		node = (TokenAwareNode)node.jjtGetChild(1);
		Token t = node.getFirstToken();
		assertEquals(ZLiteral.class, node.getClass());
		assertEquals("\"abc\"", t.image);
	}

	/**
	 * Gets a parser for the string and returns the root node from Expression(); each test starts
	 * by taking that root's child 0.
	 */
	private TokenAwareNode parseExpression(String expression) throws ParseException {

		BqlParser p = BqlParser.getParser(expression);

		return p.Expression();
	}

}
