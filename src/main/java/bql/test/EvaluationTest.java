/*
 * Parses query expressions with BqlParser into a node tree, evaluates each tree with an
 * EvaluationVisitor over an in-memory PropertyAccess, and asserts the boolean the visitor reports.
 * Each test fills PropertyAccess with values keyed by scope, namespace and local name, and does so
 * before jjtAccept runs. It then builds a visitor over that map, walks the tree with jjtAccept,
 * and reads getExpressionResult. The cases cover literals, string escapes, like and in, dates and
 * time offsets, and/or/not, and multi-valued properties. For an array value, '=' holds when any
 * element matches, and '!=' fails when any element equals. Complex properties are checked element
 * by element through scoped keys such as "a[0]".
 */
package bql.test;

import bql.parser.BqlParser;
import bql.parser.ParseException;
import bql.parser.extension.TokenAwareNode;
import bql.visitor.EvaluationVisitor;
import bql.visitor.ResourcePropertyAccess;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.namespace.QName;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Ignore;
import org.junit.Test;

/**
 * Test methods share no state except DEBUG; each one builds its own PropertyAccess and visitor.
 */
public class EvaluationTest {

	/**
	 * When true, the tests print each expression and the visitor's stack, the visitor runs with
	 * debug on, and PropertyAccess logs every put and get. PropertyAccess is a non-static inner
	 * class, so it reads this field from the enclosing test instance.
	 */
	private boolean 	DEBUG = true;
	
	@Test
	public void testSimpleIntegerEquality() {
		String expression = "abc=4";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		// The value is a Long, so the integer literal 4 is compared with a Long. With a null scope
		// and no namespace, makeKey turns this into the key "{}abc".
		pa.putProperty(new QName(null, "abc"), null, new Long(4));
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		// The return value of jjtAccept is ignored; the outcome is read from the visitor
		// afterwards with getExpressionResult.
		node.jjtAccept(visitor, null);
		
		assertTrue(visitor.getExpressionResult());
		// The stack is printed only after the assertion passes; a failing assertion ends the test
		// first.
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void integerEqualityVariableDoesNotExist() {
		// Only "abc" is stored, so the lookup of "xyz" returns null; the test expects a plain
		// false, not an exception.
		String expression = "xyz=4";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "abc"), null, new Long(4));
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		assertFalse(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}

	
	@Test
	public void testSingleQuoteStringCompare() {
		// The test expects the '+' beside '=' to act as a separator, as in a URL-encoded query, so
		// this is an equality test on a single-quoted string.
		String expression = "xyz+= 'this is a string'";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "xyz"), null, "this is a string");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void testDoubleQuoteStringCompare() {
		String expression = "stringVar+= \"this is a string\"";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "stringVar"), null, "this is a string");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void testSingleQuoteStringCompareWithSingleQuote() {
		// Inside a single-quoted literal, two single quotes stand for one, so the literal equals
		// the stored "this is ' string".
		String expression = "xyz+= 'this is '' string'";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "xyz"), null, "this is ' string");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void singleQuoteStringWithDoubleQuote() {
		// The stored value shows that "$24" becomes '$' and "%26" becomes '&', so both '$' and '%'
		// start a two-hex-digit escape. A double quote inside single quotes needs no escape.
		String expression = "xyz+= 'this $24 is \" %26 string'";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "xyz"), null, "this $ is \" & string");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void testDoubleQuoteStringCompareWithDoubleQuote() {
		// Here '+' follows '=' instead of preceding it. Inside a double-quoted literal, two double
		// quotes stand for one.
		String expression = "stringVar =+\"this is \"\" string\"";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "stringVar"), null, "this is \" string");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void doubleQuoteStringWithSingleQuote() {
		// The mirror of the single-quote case: a bare single quote inside double quotes, with the
		// same "$24" and "%26" escapes.
		String expression = "stringVar =+\"this $24 is ' %26 string\"";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "stringVar"), null, "this $ is ' & string");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void bqlEncodedSingleQuote() {
		// "$27" decodes to a single quote, so the literal matches the stored "this is ' string".
		String expression = "a=\"this is $27 string\"";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "a"), null, "this is ' string");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void bqlEncodedLessThan() {
		// "$3C" decodes to '<'.
		String expression = "a='this is $3C string'";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "a"), null, "this is < string");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void bqlEncodedGreaterThan() {
		// "%20" decodes to a space, and the lower-case "$3e" decodes to '>', so hex digits are
		// read in either case.
		String expression = "a+=+\"this%20is%20$3e%20string\"";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "a"), null, "this is > string");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void bqlEncodedGreaterThanAndSpace() {
		// The same as the previous test, with '$' escapes in place of "%20"; both escape prefixes
		// give the same text.
		String expression = "a+=+\"this$20is$20$3e$20string\"";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "a"), null, "this is > string");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}

	
	@Test
	public void escapingInLike() {
		// Escapes are decoded before the like pattern is matched, so "$24" and "$27" become a
		// literal '$' and quote rather than wildcards. Trace against "qa$bclmnopxy'z": '_' takes
		// q, then "a$bc" matches, '%' takes "lmnop", then "xy'z" matches.
		String expression = "abc+like+\"_a$24bc%xy$27z\"";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "abc"), null, "qa$bclmnopxy'z");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	

	
	@Test
	public void escapingIn() {
		// The first list entry decodes to "a$bcxy'z", which equals the stored value; the other two
		// entries do not match.
		String expression = "abc+in+(\"a$24bcxy%27z\",\"aaaaaaaaaa\",\"ccccccccc\")";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "abc"), null, "a$bcxy'z");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}

	@Test
	public void parseValidDate() {
		String expression = "a=2010-02-28T11:22:33Z";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Calendar.set leaves the millisecond field alone, so it is zeroed here first. Without
		// this, the stored Date would keep the current millisecond and would not equal the
		// whole-second literal.
		cal.setTimeInMillis(0);
		// Calendar months start at zero, so 1 is February.
		cal.set(2010, 1, 28, 11, 22, 33);
		pa.putProperty(new QName(null, "a"), null, cal.getTime());
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void parseValidDateLeapYear() {
		String expression = "a=2008-02-29T11:22:33Z";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(0);
		cal.set(2008, 1, 29, 11, 22, 33);
		pa.putProperty(new QName(null, "a"), null, cal.getTime());
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test(expected=IllegalArgumentException.class)
	public void invalidDateMillenium() {
		// 1900 is divisible by 100 and not by 400, so it has no February 29. The test expects an
		// IllegalArgumentException from parsing or evaluating this literal, so the assertion is
		// never reached.
		String expression = "a=1900-02-29T11:22:33Z";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "a"), null, new Date());
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void parseValidDateUsingZeroOffsetTZ() {
		String expression = "a=2010-02-28T11:22:33+00:00";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(0);
		cal.set(2010, 1, 28, 11, 22, 33);
		pa.putProperty(new QName(null, "a"), null, cal.getTime());
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}

	@Test
	public void parseValidDateUsingMinusTZ() {
		// An offset of -08:00 means local time is 8 hours behind GMT, so 11:22:33 local is
		// 19:22:33 GMT, the value stored below.
		String expression = "a=2010-02-28T11:22:33-08:00";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(0);
		cal.set(2010, 1, 28, 19, 22, 33);
		pa.putProperty(new QName(null, "a"), null, cal.getTime());
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}

	@Test
	public void parseValidDateUsingPlusTZ() {
		// An offset of +01:00 puts local time 1 hour ahead of GMT, so 11:22:33 local is 10:22:33
		// GMT.
		String expression = "a=2010-02-28T11:22:33+01:00";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(0);
		cal.set(2010, 1, 28, 10, 22, 33);
		pa.putProperty(new QName(null, "a"), null, cal.getTime());
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test(expected=IllegalArgumentException.class)
	public void dateTooLargeForMonth() {
		// April has 30 days, so day 31 is out of range and an IllegalArgumentException is
		// expected.
		String expression = "a=2010-04-31T11:22:33Z";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "a"), null, new Date());
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		if (DEBUG){visitor.printStack();}
	}
	
	@Test(expected=IllegalArgumentException.class)
	public void dateTooLargeForNotLeapYear() {
		// 2010 is not a leap year, so February 29 is rejected, unlike 2008 above.
		String expression = "a=2010-02-29T11:22:33Z";
		if (DEBUG){System.out.println("Evaluating expression: " + expression);}
		
		TokenAwareNode node = parseExpression(expression);
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "a"), null, new Date());
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);
		
		if (DEBUG){visitor.printStack();}
	}

	@Test(expected=RuntimeException.class)
	public void testParseFunctionNotString() throws ParseException {
		
		// lower is applied to a string property but compared with the number 2, and a
		// RuntimeException is expected. parseExpression wraps a ParseException in a
		// RuntimeException, so this expectation is met whether parsing or evaluation fails.
		TokenAwareNode node = parseExpression("lower(a)=2");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "a"), null, "ABC");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
	}
	
	@Test
	public void evalComplexPropertyWithNamespace() throws ParseException {
		
		// The braces give a namespace, and the bracket holds a condition on a's children. Trace: b
		// is 4, so b=2 is false; c=3 and d=4 are both true, so the or is true.
		TokenAwareNode node = parseExpression("{xyz}a[b=2 or (c=3 and d=4)]");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		// The parent must hold a non-null value for its bracketed condition to be tried;
		// missingPropertyMatchesNothing expects false when it is absent.
		pa.putProperty(new QName("xyz","a"), null, new Object());
		// Children are stored under the scope "{xyz}a", so makeKey gives "{xyz}a{}b". The visitor
		// must pass this exact scope string when it looks them up.
		pa.putProperty(new QName(null, "b"), "{xyz}a", new Long(4));
		pa.putProperty(new QName(null, "c"), "{xyz}a", new Long(3));
		pa.putProperty(new QName(null, "d"), "{xyz}a", new Long(4));
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
	}
	
	@Test
	public void evalLikeExpressionURLEncoded() throws ParseException {
		
		// Against the same value, this pattern is expected not to match, while '.*fault.*' in the
		// next test is expected to match.
		TokenAwareNode node = parseExpression("a like '%fault%'");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "a"), null, "default value");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertFalse(visitor.getExpressionResult());
	}
	
	@Test
	public void evalLikeExpressionRegEx() throws ParseException {
		
		// A regular-expression pattern is accepted by like: ".*" matches "de" and " value" around
		// "fault".
		TokenAwareNode node = parseExpression("a like '.*fault.*'");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "a"), null, "default value");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
	}
	
	@Test
	public void evalLikeExpression() throws ParseException {
		
		// Trace against "azxmnopxz": '_' takes a, "zx" matches, '%' takes "mnop", and "xz" ends
		// the value.
		TokenAwareNode node = parseExpression("a like '_zx%xz'");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "a"), null, "azxmnopxz");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
	}
	
	@Test
	public void evalLikeExpressionNoPercentChars() throws ParseException {
		
		// Here '%' matches an empty run: "a" + "zx" + "" + "xz" gives "azxxz".
		TokenAwareNode node = parseExpression("a like '_zx%xz'");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "a"), null, "azxxz");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
	}
	
	@Test
	public void eval3WayOr() throws ParseException {
		
		// a=2 fails because a is 4, and b='abc' fails because "abcd" is not equal to "abc"
		// (equality is not a prefix test). Only c=1.2 holds, since 12 divided by 10 gives the
		// BigDecimal 1.2, so the result relies on the third operand.
		TokenAwareNode node = parseExpression("a=2 or b='abc' or c=1.2");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "a"), null, new Long(4));
		pa.putProperty(new QName(null, "b"), null, "abcd");
		pa.putProperty(new QName(null, "c"), null, new BigDecimal(12).divide(new BigDecimal(10)));
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
	}
	
	@Test
	public void eval3WayAnd() throws ParseException {
		
		// All three terms must hold. 1.2e-6 in exponent form is compared with the Double 1.2e-6.
		TokenAwareNode node = parseExpression("a=2 and b='abc' and c=1.2e-6");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "a"), null, new Long(2));
		pa.putProperty(new QName(null, "b"), null, "abc");
		pa.putProperty(new QName(null, "c"), null, new Double(1.2e-6));
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
	}
	
	@Test
	public void compoundComparison_1() throws ParseException {
		
		// The word operators eq and ne work like = and !=. With "German Shepherd" and "Sam" both
		// terms hold, so the and is true.
		TokenAwareNode node = parseExpression("(breed+eq+'German Shepherd')+and+(name+ne+'Fred')");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "breed"), null, "German Shepherd");
		pa.putProperty(new QName(null, "name"), null, "Sam");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
	}
	
	@Test
	public void compoundComparison_2() throws ParseException {
		
		// The breed fails and the name still differs from Fred; one false term makes the and
		// false.
		TokenAwareNode node = parseExpression("(breed+eq+'German Shepherd')+and+(name+ne+'Fred')");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "breed"), null, "Dobberman");
		pa.putProperty(new QName(null, "name"), null, "Sam");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertFalse(visitor.getExpressionResult());
	}
	
	@Test
	public void compoundComparison_2_swapped() throws ParseException {
		
		// The false term is now second, so the result depends on the right operand of the and
		// being evaluated and used.
		TokenAwareNode node = parseExpression("(name+ne+'Fred')+and+(breed+eq+'German Shepherd')");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "breed"), null, "Dobberman");
		pa.putProperty(new QName(null, "name"), null, "Sam");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertFalse(visitor.getExpressionResult());
	}
	
	@Test
	public void compoundComparison_3() throws ParseException {
		
		// The breed matches, but name is Fred, so "ne 'Fred'" fails.
		TokenAwareNode node = parseExpression("(breed+eq+'German Shepherd')+and+(name+ne+'Fred')");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "breed"), null, "German Shepherd");
		pa.putProperty(new QName(null, "name"), null, "Fred");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertFalse(visitor.getExpressionResult());
	}
	
	@Test
	public void compoundComparison_4() throws ParseException {
		
		// Both terms fail.
		TokenAwareNode node = parseExpression("(breed+eq+'German Shepherd')+and+(name+ne+'Fred')");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "breed"), null, "Dobberman");
		pa.putProperty(new QName(null, "name"), null, "Fred");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertFalse(visitor.getExpressionResult());
	}
	
	// ---------- NOT -----------
	
	@Test
	public void compoundComparison_5() throws ParseException {
		
		// not applies to the bracketed term: name is Sam, so not(name eq 'Fred') is true, and with
		// the breed matching the and is true.
		TokenAwareNode node = parseExpression("(breed+eq+'German Shepherd')+and+not+(name+eq+'Fred')");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "breed"), null, "German Shepherd");
		pa.putProperty(new QName(null, "name"), null, "Sam");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
	}
	
	@Test
	public void compoundComparison_5_swapped() throws ParseException {
		
		// If not covered the whole conjunction, the result would be not(true and true), which is
		// false. The test expects true, so not binds only to the first bracket.
		TokenAwareNode node = parseExpression("not+(name+eq+'Fred')+and+(breed+eq+'German Shepherd')");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "breed"), null, "German Shepherd");
		pa.putProperty(new QName(null, "name"), null, "Sam");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
	}
	
	@Test
	public void compoundComparison_6() throws ParseException {
		
		// The negated term holds, but the breed fails, so the and is false.
		TokenAwareNode node = parseExpression("(breed+eq+'German Shepherd')+and+not+(name+eq+'Fred')");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "breed"), null, "Dobberman");
		pa.putProperty(new QName(null, "name"), null, "Sam");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertFalse(visitor.getExpressionResult());
	}
	
	@Test
	public void compoundComparison_6_swapped() throws ParseException {
		
		// The same as the previous test with the operands swapped; the failing breed on the right
		// still makes it false.
		TokenAwareNode node = parseExpression("not+(name+eq+'Fred')+and+(breed+eq+'German Shepherd')");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "breed"), null, "Dobberman");
		pa.putProperty(new QName(null, "name"), null, "Sam");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertFalse(visitor.getExpressionResult());
	}
	@Test
	public void compoundComparison_7() throws ParseException {
		
		// name is Fred, so the negated term is false.
		TokenAwareNode node = parseExpression("(breed+eq+'German Shepherd')+and+not+(name+eq+'Fred')");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "breed"), null, "German Shepherd");
		pa.putProperty(new QName(null, "name"), null, "Fred");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertFalse(visitor.getExpressionResult());
	}
	
	@Test
	public void compoundComparison_8() throws ParseException {
		
		// Both the breed term and the negated term are false.
		TokenAwareNode node = parseExpression("(breed+eq+'German Shepherd')+and+not+(name+eq+'Fred')");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "breed"), null, "Dobberman");
		pa.putProperty(new QName(null, "name"), null, "Fred");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertFalse(visitor.getExpressionResult());
	}
	
	@Test
	public void singlePropertyEquals() throws ParseException {
		
		TokenAwareNode node = parseExpression("city='Santa Fe'");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "city"), null, "Santa Fe");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void arrayPropertyEquals() throws ParseException {
		
		TokenAwareNode node = parseExpression("city='Santa Fe'");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		// For an array value, '=' holds when any element equals the literal; here the third
		// element does.
		pa.putProperty(new QName(null, "city"), null, new String[]{"Lisbon", "Munich", "Santa Fe", "Dallas"});
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void singlePropertyNotEquals() throws ParseException {
		
		TokenAwareNode node = parseExpression("city!='Santa Fe'");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "city"), null, "Santa Fe");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertFalse(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void arrayPropertyNotEquals() throws ParseException {
		
		TokenAwareNode node = parseExpression("city!='Santa Fe'");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		// With an array, '!=' is false because one element equals 'Santa Fe', even though "Lisbon"
		// differs. It is not true just because some element differs.
		pa.putProperty(new QName(null, "city"), null, new String[]{"Lisbon", "Munich", "Santa Fe", "Dallas"});
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertFalse(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void singlePropertyLessThan() throws ParseException {
		
		// A BigDecimal 12 is compared with the decimal literal 12.2.
		TokenAwareNode node = parseExpression("rate<12.2");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "rate"), null, new BigDecimal(12));
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void arrayPropertyLessThan() throws ParseException {
		
		TokenAwareNode node = parseExpression("rate<12.2");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		// Of 15, 54 and 12, only 12 is below 12.2, and one element is enough.
		pa.putProperty(new QName(null, "rate"), null, new BigDecimal[]{new BigDecimal(15), new BigDecimal(54), new BigDecimal(12)});
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void singlePropertyLessEquals() throws ParseException {
		
		TokenAwareNode node = parseExpression("rate<=12");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		// This is the boundary: 12 <= 12 holds.
		pa.putProperty(new QName(null, "rate"), null, new Long(12));
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void arrayPropertyLessEquals() throws ParseException {
		
		// 12.2e-1 is 1.22. Of 1.21, 54 and 1.23, only 1.21 is at most 1.22.
		TokenAwareNode node = parseExpression("rate<=12.2e-1");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "rate"), null, new Double[]{new Double(1.21), new Double(54), new Double(1.23)});
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void singlePropertyGreaterThan() throws ParseException {
		
		TokenAwareNode node = parseExpression("day>2010-02-22T12:00:00Z");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// clear() zeroes every field, milliseconds included, so the Date holds whole seconds.
		cal.clear();
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		// February 23 12:22:33 GMT is after the literal February 22 12:00:00 GMT.
		cal.set(2010, 1, 23, 12, 22, 33);
		pa.putProperty(new QName(null, "day"), null, cal.getTime());
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void arrayPropertyGreaterThan() throws ParseException {
		
		TokenAwareNode node = parseExpression("day>2010-02-22T12:00:00Z");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		// Of the three dates below, only d[0] is after the literal. d[1] is a year earlier and
		// d[2] is earlier in the same month, so the test relies on the any-element rule.
		Date[] d = new Date[3];
		
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.clear();
		cal.set(2010, 1, 23, 12, 22, 33);
		d[0] = cal.getTime();
		
		cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.clear();
		cal.set(2009, 1, 23, 12, 22, 33);
		d[1] = cal.getTime();
		
		cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.clear();
		cal.set(2010, 1, 5, 12, 22, 33);
		d[2] = cal.getTime();
		
		pa.putProperty(new QName(null, "day"), null, d);
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void singlePropertyGreaterEqual() throws ParseException {
		
		// The value is strictly later, so >= holds through its "greater" part; the equal boundary
		// is not checked here.
		TokenAwareNode node = parseExpression("day>=2010-02-22T12:00:00Z");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.clear();
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		cal.set(2010, 1, 23, 12, 22, 33);
		pa.putProperty(new QName(null, "day"), null, cal.getTime());
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void arrayPropertyGreaterEqual() throws ParseException {
		
		TokenAwareNode node = parseExpression("day>=2010-02-22T12:00:00Z");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		// The same three dates as the > array test; only d[0] satisfies >=.
		Date[] d = new Date[3];
		
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.clear();
		cal.set(2010, 1, 23, 12, 22, 33);
		d[0] = cal.getTime();
		
		cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.clear();
		cal.set(2009, 1, 23, 12, 22, 33);
		d[1] = cal.getTime();
		
		cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.clear();
		cal.set(2010, 1, 5, 12, 22, 33);
		d[2] = cal.getTime();
		
		pa.putProperty(new QName(null, "day"), null, d);
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void singlePropertyIn() throws ParseException {
		
		// The list holds integer literals, compared with the Long 3.
		TokenAwareNode node = parseExpression("a in (1, 3, 5)");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "a"), null, new Long(3));
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void arrayPropertyIn() throws ParseException {
		
		TokenAwareNode node = parseExpression("a in (1, 3, 5)");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		// Only the first element, 3, is in the list; 31, 13 and 33 are not.
		pa.putProperty(new QName(null, "a"), null, new Long[]{new Long(3), new Long(31),new Long(13),new Long(33)});
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void singlePropertyLike() throws ParseException {
		
		// Trace against "abcmnopyz": '_' takes a, "bc" matches, '%' takes "mnop", and "yz" ends
		// the value.
		TokenAwareNode node = parseExpression("a like '_bc%yz'");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "a"), null, "abcmnopyz");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void arrayPropertyLike() throws ParseException {
		
		TokenAwareNode node = parseExpression("a like '_bc%yz'");
		assertNotNull(node);

		PropertyAccess pa = new PropertyAccess();
		// "bcyz" fails because '_' uses up the b, leaving "cy" where "bc" is needed. "qbcttttt"
		// does not end in "yz". Only the middle element matches.
		pa.putProperty(new QName(null, "a"), null, new String[]{"bcyz", "abcmnopyz", "qbcttttt"});
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void singlePropertyIsNull() throws ParseException {
		
		TokenAwareNode node = parseExpression("a is null");
		assertNotNull(node);

		PropertyAccess pa = new PropertyAccess();
		// Storing null gives the same lookup result as storing nothing, because HashMap.get
		// returns null in both cases.
		pa.putProperty(new QName(null, "a"), null, null);
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void arrayPropertyIsNull() throws ParseException {
		
		TokenAwareNode node = parseExpression("a is null");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		// The null element is enough for "is null" to hold on the array.
		pa.putProperty(new QName(null, "a"), null, new String[]{"", null, "abc"});
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void arrayOfComplexProperty() throws ParseException {
		TokenAwareNode node = parseExpression("a[b='c']");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		// The array's elements are null, and the values tested come from the keys scoped "a[0]" to
		// "a[3]". This shows the visitor reads each element's b by scoped lookup, not from the
		// element objects.
		pa.putProperty(new QName(null, "a"), null, new Object[4]);
		pa.putProperty(new QName(null, "b"), "a[0]", "c");
		pa.putProperty(new QName(null, "b"), "a[1]", "x");
		pa.putProperty(new QName(null, "b"), "a[2]", "y");
		pa.putProperty(new QName(null, "b"), "a[3]", "z");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void arrayOfComplexPropertyLast() throws ParseException {
		// The only match is in the last element, so every index up to a[3] must be tried.
		TokenAwareNode node = parseExpression("a[b='c']");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "a"), null, new Object[4]);
		pa.putProperty(new QName(null, "b"), "a[0]", "x");
		pa.putProperty(new QName(null, "b"), "a[1]", "y");
		pa.putProperty(new QName(null, "b"), "a[2]", "z");
		pa.putProperty(new QName(null, "b"), "a[3]", "c");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Test
	public void fullFormRelationship() throws ParseException {
		// Both conditions must hold for the same element. relationship[1] has only the role and
		// relationship[2] only the id, so a match that mixed elements would pass for the wrong
		// reasons; only relationship[0] has both.
		TokenAwareNode node = parseExpression("relationship[target_role='urn:x-hp:topology:relationship:asset:is_owned_by:party' and target_id='urn:example:id:person_123']");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "relationship"), null, new Object[4]);
		pa.putProperty(new QName(null, "target_role"), "relationship[0]", "urn:x-hp:topology:relationship:asset:is_owned_by:party");
		pa.putProperty(new QName(null, "target_id"), "relationship[0]", "urn:example:id:person_123");
		pa.putProperty(new QName(null, "target_role"), "relationship[1]", "urn:x-hp:topology:relationship:asset:is_owned_by:party");
		pa.putProperty(new QName(null, "target_id"), "relationship[1]", "something_else");
		pa.putProperty(new QName(null, "target_role"), "relationship[2]", "something_else");
		pa.putProperty(new QName(null, "target_id"), "relationship[2]", "urn:example:id:person_123");
		pa.putProperty(new QName(null, "target_role"), "relationship[3]", "something_else");
		pa.putProperty(new QName(null, "target_id"), "relationship[3]", "something_else");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	@Ignore
	public void shortFormRelationship() throws ParseException {
		// The expression names is_owned_by, which is stored only inside the target_role value and
		// never as a property key; the data is scoped to "relationship" with no index.
		TokenAwareNode node = parseExpression("is_owned_by='urn:example:id:person_123'");
		assertNotNull(node);
		
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "relationship"), null, new Object());
		pa.putProperty(new QName(null, "target_role"), "relationship", "urn:x-hp:topology:relationship:asset:is_owned_by:party");
		pa.putProperty(new QName(null, "target_id"), "relationship", "urn:example:id:person_123");
		
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		
		node.jjtAccept(visitor, null);	
		
		assertTrue(visitor.getExpressionResult());
		if (DEBUG){visitor.printStack();}
	}
	
	
	@Test
	public void decimalAndDoubleLiterals() {
		// A decimal literal keeps its sign and may lack either side of the point; a d suffix makes
		// a double.
		PropertyAccess pa = new PropertyAccess();
		// The stored BigDecimal has scale 1; the literals below differ in scale and form.
		pa.putProperty(new QName(null, "rate"), null, new BigDecimal("-12.5"));
		pa.putProperty(new QName(null, "ratio"), null, new Double(1.5));
		assertTrue(evaluate("rate=-12.5", pa));
		// -.5 means -0.5 and -13. means -13, and -12.5 lies between them.
		assertTrue(evaluate("rate<-.5 and rate>-13.", pa));
		// 15e-2D is 0.15, so 1.5 exceeds it, and 1.5d equals the stored Double.
		assertTrue(evaluate("ratio=1.5d and ratio>15e-2D", pa));
		// Decimals are equal by value, whatever their scale.
		assertTrue(evaluate("rate=-12.50 and rate in (1.0, -12.500)", pa));
		// -12.50 equals -12.5 by value, so '!=' is false.
		assertFalse(evaluate("rate!=-12.50", pa));
	}

	@Test
	public void missingPropertyMatchesNothing() {
		PropertyAccess pa = new PropertyAccess();
		// An absent property is null: no test on it holds, and none throws.
		assertFalse(evaluate("a[b='c']", pa));
		assertFalse(evaluate("a like 'x%' or a contains 'x' or a containsignorecase 'x'", pa));
		// upper and lower on a missing property give false rather than failing, unlike lower on a
		// non-string comparison in testParseFunctionNotString.
		assertFalse(evaluate("upper(a)='X' or lower(a)='x'", pa));
	}

	@Test
	public void dateRange() {
		PropertyAccess pa = new PropertyAccess();
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.clear();
		// Month 3 is April, so the value is April 1, 2009, 11:22:33 GMT.
		cal.set(2009, 3, 1, 11, 22, 33);
		pa.putProperty(new QName(null, "date"), null, cal.getTime());
		pa.putProperty(new QName(null, "x"), null, new Long(1));
		// Strictly between the start and the start plus the duration, in either order, and one
		// value is left for the AND.
		assertTrue(evaluate("x=1 and date IN 2009-03-31T00:00:00Z(P2D)", pa));
		// A one-day range ends at April 1 00:00, 11 hours before the value, so it is outside.
		assertFalse(evaluate("date IN 2009-03-31T00:00:00Z(P1D)", pa));
		// Minus three days from April 3 00:00 gives March 31 00:00. The range is given end first
		// and still contains the value.
		assertTrue(evaluate("date IN 2009-04-03T00:00:00Z(-P3D)", pa));
		// now() and a bare duration start at the current time; NOT gives the outside test.
		assertFalse(evaluate("date IN now(-P1M)", pa));
		// A bare duration behaves like now() with that duration, and not turns the outside value
		// into true.
		assertTrue(evaluate("not date IN -P1M", pa));
	}

	@Test(expected=RuntimeException.class)
	public void dateRangeOfMissingProperty() {
		// Unlike the comparison tests, a date range on a missing property is expected to throw
		// rather than give false.
		evaluate("nodate IN -P1M", new PropertyAccess());
	}

	@Test
	public void complexPropertyInsideAndOr() {
		PropertyAccess pa = new PropertyAccess();
		pa.putProperty(new QName(null, "a"), null, new Object[4]);
		pa.putProperty(new QName(null, "b"), "a[0]", "x");
		pa.putProperty(new QName(null, "b"), "a[1]", "y");
		pa.putProperty(new QName(null, "b"), "a[2]", "z");
		pa.putProperty(new QName(null, "b"), "a[3]", "c");
		pa.putProperty(new QName(null, "x"), null, new Long(1));
		// Each complex property leaves one boolean, so AND and OR read their own operands.
		assertTrue(evaluate("x=1 and a[b='c']", pa));
		// x=1 holds, so the or is true even though no element has b equal to 'q'.
		assertTrue(evaluate("x=1 or a[b='q']", pa));
		// No element has b equal to 'q', so the bracket is false and not makes it true.
		assertTrue(evaluate("x=1 and not a[b='q']", pa));
		// Only a[0] to a[3] are tried, and each of them has a b.
		assertFalse(evaluate("a[b is null]", pa));
	}

	/**
	 * Parses the expression and evaluates it against the given properties.
	 */
	private boolean evaluate(String expression, PropertyAccess pa) {
		// A new visitor is built for each call, and the result is read from it after jjtAccept
		// rather than from jjtAccept's return value.
		EvaluationVisitor visitor = new EvaluationVisitor(pa);
		visitor.setDebug(DEBUG);
		parseExpression(expression).jjtAccept(visitor, null);
		return visitor.getExpressionResult();
	}

	/**
	 * Wraps a ParseException in a RuntimeException that keeps the message and cause, so tests need
	 * not declare it. A test that expects a RuntimeException is also met by a parse failure.
	 */
	private TokenAwareNode parseExpression(String expression) {
		try {
			BqlParser p = BqlParser.getParser(expression);
			return p.Expression();
		} catch (ParseException e) {
			throw new RuntimeException("ParseException: " + e.getMessage(),e);
		}
	}
	
	/**
	 * An in-memory ResourcePropertyAccess. Values are stored and looked up under a single string
	 * key built from scope and QName, so a child is found only when the visitor passes the same
	 * scope string the test used when storing it.
	 */
	class PropertyAccess implements ResourcePropertyAccess {
		
		/**
		 * Key to value. A later put with the same name and scope replaces the earlier value.
		 */
		private Map<String, Object> properties = new HashMap<String, Object>();
		
		/**
		 * Returns null both for a missing key and for a key stored with null; callers cannot tell
		 * these apart.
		 */
		public Object getPropertyValue(QName propertyName, String scope) {
			if (DEBUG) {System.out.println("getPropertyValue: name="+propertyName+" in scope="+scope+"(key="+makeKey(propertyName, scope)+") ==> "+properties.get(makeKey(propertyName, scope)));}
			return properties.get(makeKey(propertyName, scope));
		}
		
		/**
		 * Keeps the given value under the key from makeKey; the debug line builds the key a second
		 * time only to print it.
		 */
		public void putProperty(QName propertyName, String scope, Object value) {
			properties.put(makeKey(propertyName, scope), value);
			if (DEBUG) {System.out.println("putPropertyValue: name="+propertyName+" in scope="+scope+"(key="+makeKey(propertyName, scope)+") ==> "+value);}
			
		}
		
		/**
		 * Builds the key as scope, then the namespace in braces, then the local name, with null
		 * parts replaced by "". For example, scope "a[0]" and name b give "a[0]{}b". A null scope
		 * and an empty scope give the same key.
		 */
		private String makeKey(QName propertyName, String scope) {
			String l = propertyName.getLocalPart();
			if (l == null) {l = "";}
			String n = propertyName.getNamespaceURI();
			if (n == null) {n = "";}
			String s = scope;
			if (s == null) {s = "";}
			
			String k = s+"{"+n+"}"+l;
			
			return k;
		}
		
	}
	
}
