package bql.test;

import bql.parser.BqlParser;
import bql.parser.ParseException;
import bql.parser.extension.TokenAwareNode;
import bql.visitor.EvaluationVisitor;
import bql.visitor.ResourcePropertyAccess;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.namespace.QName;

/**
 * Command-line evaluator that also acts as the property source for the expression it evaluates, so
 * names in the expression resolve against the fixed values below.
 */
public class BqlEval implements ResourcePropertyAccess {

	private boolean DEBUG = false;

	public static void main(String[] args) {
		BqlEval e = new BqlEval();
		e.eval(args);
	}

	/**
	 * Evaluate the expression given on the command line. Be sure to quote the
	 * expression so the whole expression is one item in the args array.
	 */
	public void eval(String[] args) {
		if (DEBUG)
			System.out.println("Evaluating expression: " + args[0]);

		TokenAwareNode node = parseExpression(args[0]);
		// A parse failure has already been printed, and null means there is no tree to evaluate.
		if (node == null)
			return;

		// The visitor calls back into this object for property values through
		// ResourcePropertyAccess.
		EvaluationVisitor visitor = new EvaluationVisitor(this);
		visitor.setDebug(DEBUG);

		node.jjtAccept(visitor, null);

		System.out.println("Expression result: " + visitor.getExpressionResult());
		if (DEBUG)
			visitor.printStack();
	}

	/*
	 * Implement ResourcePropertyAccess
	 */
	@Override
	public Object getPropertyValue(QName propertyName, String scope) {
		// For this class, just do exact matching on the namespace and local
		// name. The same property name but with different scopes will match
		// depending on scope.
		String l = propertyName.getLocalPart();
		String n = propertyName.getNamespaceURI();

		if (DEBUG)
			System.out.println("scope=" + scope + ", n=" + n + ", l=" + l);

		// Now determine what value to return depending on the property name and
		// scope.
		if (scope == null) {
			// Return values determined just by namespace and local name.
			// All property types returned are at the discretion of the
			// implementor, but even though there may be default type conversion
			// defined, it is considered *good practice* to return the best
			// property type.
			if (n == null || n.length() == 0) {
				// The same local name can give different values depending on namespace and scope,
				// as with i below.
				if ("i".equals(l))
					return new Long(42);
				// A negative scale multiplies the unscaled value by a power of ten: 123456 with
				// scale -3 is 123456000.
				if ("d".equals(l))
					return BigDecimal.valueOf(123456, -3);
				// This is 1.234567E-12, which exercises very small floating-point values.
				if ("f".equals(l))
					return new Double(0.001234567E-9);
				// This changes on every call, so results that involve now are not repeatable.
				if ("now".equals(l))
					return new Date();
				if ("date".equals(l)) {
					Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					// Calendar.set with year to second leaves the millisecond field alone, so
					// starting from epoch 0 makes it zero before exactly 456 ms are added.
					c.setTimeInMillis(0);
					// Calendar months are zero-based, so 3 is the fourth month.
					c.set(2009, 3, 1, 11, 22, 33);
					c.setTimeInMillis(c.getTimeInMillis() + 456);
					return c.getTime();
				}
				if ("s".equals(l))
					return "This string contains ' a single quote";
				// A single complex value, neither string, number nor date: c[...] looks inside it.
				if ("c".equals(l))
					return new Object();
			} else if ("http://example.com/".equals(n)) {
				if ("i".equals(l))
					return new Long(2);
			}
		} else {
			// If a scope was given, use the scope to determine which value to
			// return.
			if ("c".equals(scope)) {
				// Only scope c with no namespace matches here; every other scope falls through to
				// null.
				if (n == null || n.length() == 0) {
					if ("i".equals(l))
						return new Long(4);
				}
			}
		}
		// Any name or scope not matched above gives null.
		return null;
	}

	private TokenAwareNode parseExpression(String expression) {

		try {
			BqlParser p = BqlParser.getParser(expression);

			return p.Expression();
		} catch (ParseException e) {
			System.out.println("ParseException: " + e.getMessage());
			return null;
		}
	}

}
