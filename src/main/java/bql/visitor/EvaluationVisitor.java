/*
 * Evaluates a parsed BQL query tree against one resource and yields a single boolean, reading
 * property values through the supplied ResourcePropertyAccess. Visiting is postfix: each node
 * usually visits its children first, so literals and property values are already on the value
 * stack when the parent pops them and pushes its own result. Comparison operators and property
 * functions pass their token kinds on a separate operator stack. A scope stack holds the names of
 * the complex properties being walked, and getScopePath joins them into the path handed to the
 * property source. After the root node has been accepted, getExpressionResult pops the final
 * boolean, so each instance carries state between those two calls.
 */
package bql.visitor;

import bql.parser.BqlParserConstants;
import bql.parser.BqlParserVisitor;
import bql.parser.SimpleNode;
import bql.parser.Token;
import bql.parser.ZAndExpression;
import bql.parser.ZBeginComplexProperty;
import bql.parser.ZComparableLiteral;
import bql.parser.ZCompareExpression;
import bql.parser.ZComplexPropertyExpression;
import bql.parser.ZContainsExpression;
import bql.parser.ZContainsIgnoreCaseExpression;
import bql.parser.ZDateRangeExpression;
import bql.parser.ZDateTime;
import bql.parser.ZDecimal;
import bql.parser.ZDouble;
import bql.parser.ZEqualityOperator;
import bql.parser.ZExpression;
import bql.parser.ZFloat;
import bql.parser.ZHasAnyExpression;
import bql.parser.ZHasExpression;
import bql.parser.ZInExpression;
import bql.parser.ZInteger;
import bql.parser.ZLikeExpression;
import bql.parser.ZLiteral;
import bql.parser.ZModifiedPropertyRef;
import bql.parser.ZNotExpression;
import bql.parser.ZNullExpression;
import bql.parser.ZOperator;
import bql.parser.ZOrExpression;
import bql.parser.ZPropertyFunction;
import bql.parser.ZPropertyReference;
import bql.parser.ZRelationOperator;
import bql.parser.ZRelationalExpression;
import bql.parser.ZSimplePropertyRef;
import bql.parser.ZString;
import bql.parser.ZWrappedExpression;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.namespace.QName;

import org.apache.commons.collections.CollectionUtils;

public class EvaluationVisitor implements BqlParserVisitor {
	/**
	 * Capacity of each of the three stacks; the push methods throw a RuntimeException once an
	 * expression would hold more than 100 entries on any one of them. The field is static and not
	 * final, so a change affects only stacks allocated by instances created afterwards.
	 */
	private static int MAX_VALUES = 100;

	/**
	 * Operand stack. Leaf visitors push literals and property values, and expression visitors
	 * replace their operands with one boolean; valIndex is the top slot, with -1 meaning empty.
	 */
	private EvaluationResult[] valStack = new EvaluationResult[MAX_VALUES];
	private int valIndex = -1;

	/**
	 * Holds parser token kinds, not values: comparison operators and UPPER/LOWER functions push
	 * their kind here, and the compare and modified-property visitors pop it.
	 */
	private int[] operStack = new int[MAX_VALUES];
	private int operIndex = -1;

	/**
	 * Names of the complex properties currently being walked, outermost at index 0; getScopePath
	 * joins them into the path used for every property lookup.
	 */
	private Scope[] scopeStack = new Scope[MAX_VALUES];
	private int scopeIndex = -1;
	
	/**
	 * Source of property values, asked for a QName under the current scope path; a null answer is
	 * treated as an absent property.
	 */
	private ResourcePropertyAccess dao;
	
	boolean debug;


	/**
	 * Debug output is off until setDebug(true) is called.
	 */
	public EvaluationVisitor(ResourcePropertyAccess dao) {
		this.dao = dao;
		debug = false;
	}

	public void printStack() {
		printStack("");
	}

	/**
	 * Prints values and operators from the top of each stack down, but scopes from the outermost
	 * up, so the scope list reads in path order.
	 */
	public void printStack(String prefix) {
		System.out.println(prefix + "Values:");
		for (int i = valIndex; i >= 0; --i) {
			if (valStack[i].getValue() == null) {
				System.out.println(prefix + "\tnull");
			} else {
				System.out.println(prefix
						+ "\t"
						+ valStack[i].getValue().toString() + "  ("
						+ valStack[i].getType() + ")");
			}
		}
		System.out.println(prefix + "Operators:");
		for (int i = operIndex; i >= 0; --i)
			System.out.println(prefix + "\t"
					+ BqlParserConstants.tokenImage[operStack[i]]);
		System.out.println(prefix + "Scope:");
		for (int i = 0; i <= scopeIndex; ++i) {
			System.out.println(prefix + "\t" + scopeStack[i]);
		}
	}

	/**
	 * Must be called once, after the root node has been accepted, to take the expression's final
	 * value off the stack. Outside debug mode no type check is made, so a non-boolean top value
	 * fails in the cast with ClassCastException, and an empty stack makes popVal return null,
	 * which fails on the first method call.
	 */
	public boolean getExpressionResult() {
		EvaluationResult er = popVal();
		if (debug) {
			if (er.getType() != EvaluationResult.ValType.vt_boolean)
				System.out.println("Bad type for result of expression: "
						+ er.getType());
		}
		return ((Boolean) er.getValue()).booleanValue();
	}

	public void setDebug(boolean val) {
		debug = val;
	}

	public boolean getDebug() {
		return debug;
	}

	/**
	 * Structural nodes leave no value of their own; whatever their children push is left in place
	 * for the parent.
	 */
	public Object visit(SimpleNode node, Object data) {
		if (debug) {
			System.out.println("SimpleNode: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		return null;
	}

	public Object visit(ZExpression node, Object data) {
		if (debug) {
			System.out.println("Expression: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		return null;
	}

	/**
	 * Every child leaves exactly one value, so n children are popped n times. With a single child,
	 * that child's value passes through untouched. The children are all evaluated before
	 * combining, so there is no short-circuit and every property in the expression is fetched.
	 */
	public Object visit(ZOrExpression node, Object data) {
		if (debug) {
			System.out.println("OrExpression: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		if (node.jjtGetNumChildren() > 1) {
			boolean result = false;
			for (int i = 0; i < node.jjtGetNumChildren(); ++i) {
				EvaluationResult p = popVal();
				if (p.getType() != EvaluationResult.ValType.vt_boolean) {
					if (debug) {
						System.out.println("Bad type for OR: " + p.getType());
					}
				} else {
					// A non-boolean operand is skipped instead of failing, so it cannot make the
					// OR true. Example: children true, false and "x" give true; false, false and
					// "x" give false.
					result |= ((Boolean) p.getValue()).booleanValue();
				}
			}
			pushVal(EvaluationResult.ValType.vt_boolean, result);
		}
		return null;
	}

	/**
	 * Mirrors the OR visitor: n children leave n values, a single child passes through, and all
	 * children are evaluated before combining.
	 */
	public Object visit(ZAndExpression node, Object data) {
		if (debug) {
			System.out.println("AndExpression: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		if (node.jjtGetNumChildren() > 1) {
			boolean result = true;
			for (int i = 0; i < node.jjtGetNumChildren(); ++i) {
				EvaluationResult p = popVal();
				if (p.getType() != EvaluationResult.ValType.vt_boolean) {
					if (debug) {
						System.out.println("Bad type for AND: " + p.getType());
					}
				} else
					result &= ((Boolean) p.getValue()).booleanValue();
			}
			pushVal(EvaluationResult.ValType.vt_boolean, result);
		}
		return null;
	}

	/**
	 * The child's value is inverted only when the first token is NOT. Otherwise it passes
	 * through as the child left it.
	 */
	public Object visit(ZNotExpression node, Object data) {
		if (debug) {
			System.out.println("NotExpression: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		// The child has already pushed its value, so the token check only decides whether that
		// value is replaced by its negation; a non-boolean child value fails in the Boolean cast.
		Token t = node.getFirstToken();
		if (t.kind == BqlParserConstants.NOT) {
			EvaluationResult p = popVal();
			pushVal(EvaluationResult.ValType.vt_boolean,
					!((Boolean) p.getValue()).booleanValue());
		}
		return null;
	}

	public Object visit(ZRelationalExpression node, Object data) {
		if (debug) {
			System.out.println("RelationalExpression: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		return null;
	}

	/**
	 * The children push, in visit order, the property value, the operator kind on the operator
	 * stack, and the literal. The literal is therefore on top of the value stack and is popped
	 * before the property.
	 */
	public Object visit(ZCompareExpression node, Object data) {
		if (debug) {
			System.out.println("CompareExpression: children#="
					+ node.jjtGetNumChildren());
		}
		if (debug) {
			System.out.println("Before: ");
			printStack("\t");
		}
		node.childrenAccept(this, data);
		EvaluationResult lit = popVal();
		EvaluationResult p = popVal();
		int op = popOper();
		// An array property holds several values; every operator below treats it element by
		// element instead of as one value.
		boolean isArray = ((p.getValue() != null) && p.getValue().getClass()
				.isArray());
		if (debug) {
			String var;
			if (isArray)
				var = "[]";
			else
				var = (p.getValue() == null) ? "null" : p.getValue().toString();
			System.out.println(var + " " + BqlParserConstants.tokenImage[op]
					+ " " + lit.getValue().toString() + " (" + lit.getType()
					+ ")");
		}
		// both expressions must be the same type
		if (p.getType() != lit.getType() && p.getValue() != null)
			throw new RuntimeException(
					"Property and literal must have same type");

		// = and EQ are true when the value, or any array element, equals the literal. A
		// null property is exempt from the type check above, because missing properties arrive as
		// null strings. Such a property equals only a null literal.
		switch (op) {
		// Example: an array ["a", "b"] = 'b' finds a match at index 1 and stops; a scalar "a" =
		// 'b' gives false.
		case BqlParserConstants.EQUAL1:
		case BqlParserConstants.EQUAL2:
			if (p.getValue() == null) {
				pushVal(EvaluationResult.ValType.vt_boolean,
						lit.getValue() == null);
				break;
			}
			if (debug) {
				if (lit.getType() == EvaluationResult.ValType.vt_date) {
					System.out.println("p=" + ((Date) p.getValue()).getTime()
							+ ", lit=" + ((Date) lit.getValue()).getTime());
				}
			}
			boolean result = false;
			if (isArray) {
				Object[] array = (Object[]) p.getValue();
				for (int i = 0; i < array.length && !result; ++i)
					result = isEqual(array[i], lit.getValue());
			} else
				result = isEqual(p.getValue(), lit.getValue());
			pushVal(EvaluationResult.ValType.vt_boolean, result);
			break;
		// <>, != and NE are true when the value differs, or when no array element equals the
		// literal. A null property differs from any non-null literal.
		case BqlParserConstants.NOT_EQUAL1:
		case BqlParserConstants.NOT_EQUAL2:
		case BqlParserConstants.NOT_EQUAL3:
			if (p.getValue() == null) {
				pushVal(EvaluationResult.ValType.vt_boolean,
						lit.getValue() != null);
				break;
			}
			// All elements must differ for true. Example: [1, 2] != 3 gives true, but [1, 2] != 2
			// gives false, because the loop stops as soon as an element equals the literal.
			result = true;
			if (isArray) {
				Object[] array = (Object[]) p.getValue();
				for (int i = 0; i < array.length && result; ++i)
					result = !isEqual(array[i], lit.getValue());
			} else
				result = !isEqual(p.getValue(), lit.getValue());
			pushVal(EvaluationResult.ValType.vt_boolean, result);
			break;
		// The ordering operators, < to GE, order the value against the literal. A null property
		// always gives false, and an array matches if any element passes the test.
		case BqlParserConstants.LESS1:
		case BqlParserConstants.LESS2:
			if (p.getValue() == null) {
				pushVal(EvaluationResult.ValType.vt_boolean, Boolean.FALSE);
				break;
			}
			result = false;
			// The inner switch goes by the literal's type. The earlier check makes it equal to the
			// property's type for every non-null property, so each element can be cast to the
			// literal's Java class.
			switch (lit.getType()) {
			case vt_integer:
				result = false;
				// Example: [5, 20] < 10 tests 5 first, gets true, and stops; [15, 20] < 10 gives
				// false.
				if (isArray) {
					Object[] array = (Object[]) p.getValue();
					for (int i = 0; i < array.length && !result; ++i)
						result = ((Long) array[i]).longValue() < ((Long) lit
								.getValue()).longValue();
				} else
					result = ((Long) p.getValue()).longValue() < ((Long) lit
							.getValue()).longValue();
				pushVal(EvaluationResult.ValType.vt_boolean, result);
				break;
			case vt_float:
				result = false;
				if (isArray) {
					Object[] array = (Object[]) p.getValue();
					for (int i = 0; i < array.length && !result; ++i)
						result = ((Float) array[i]).floatValue() < ((Float) lit
								.getValue()).floatValue();
				} else
					result = ((Float) p.getValue()).floatValue() < ((Float) lit
							.getValue()).floatValue();
				pushVal(EvaluationResult.ValType.vt_boolean, result);
				break;
			case vt_double:
				result = false;
				if (isArray) {
					Object[] array = (Object[]) p.getValue();
					for (int i = 0; i < array.length && !result; ++i)
						result = ((Double) array[i]).doubleValue() < ((Double) lit
								.getValue()).doubleValue();
				} else
					result = ((Double) p.getValue()).doubleValue() < ((Double) lit
							.getValue()).doubleValue();
				pushVal(EvaluationResult.ValType.vt_boolean, result);
				break;
			case vt_decimal:
				result = false;
				if (isArray) {
					Object[] array = (Object[]) p.getValue();
					for (int i = 0; i < array.length && !result; ++i)
						result = ((BigDecimal) array[i])
								.compareTo(((BigDecimal) lit.getValue())) < 0;
				} else
					result = ((BigDecimal) p.getValue())
							.compareTo(((BigDecimal) lit.getValue())) < 0;
				pushVal(EvaluationResult.ValType.vt_boolean, result);
				break;
			// Date.before is strict, so a property equal to the literal gives false here.
			case vt_date:
				result = false;
				if (isArray) {
					Object[] array = (Object[]) p.getValue();
					for (int i = 0; i < array.length && !result; ++i)
						result = ((Date) array[i]).before((Date) lit.getValue());
				} else
					result = ((Date) p.getValue()).before((Date) lit.getValue());
				pushVal(EvaluationResult.ValType.vt_boolean, result);
				break;
			}
			break;
		// Same structure as the < case, with each test made inclusive.
		case BqlParserConstants.LESS_EQUAL1:
		case BqlParserConstants.LESS_EQUAL2:
			if (p.getValue() == null) {
				pushVal(EvaluationResult.ValType.vt_boolean, Boolean.FALSE);
				break;
			}
			result = false;
			switch (lit.getType()) {
			case vt_integer:
				result = false;
				if (isArray) {
					Object[] array = (Object[]) p.getValue();
					for (int i = 0; i < array.length && !result; ++i)
						result = ((Long) array[i]).longValue() <= ((Long) lit
								.getValue()).longValue();
				} else
					result = ((Long) p.getValue()).longValue() <= ((Long) lit
							.getValue()).longValue();
				pushVal(EvaluationResult.ValType.vt_boolean, result);
				break;
			case vt_float:
				result = false;
				if (isArray) {
					Object[] array = (Object[]) p.getValue();
					for (int i = 0; i < array.length && !result; ++i)
						result = ((Float) array[i]).floatValue() <= ((Float) lit
								.getValue()).floatValue();
				} else
					result = ((Float) p.getValue()).floatValue() <= ((Float) lit
							.getValue()).floatValue();
				pushVal(EvaluationResult.ValType.vt_boolean, result);
				break;
			case vt_double:
				result = false;
				if (isArray) {
					Object[] array = (Object[]) p.getValue();
					for (int i = 0; i < array.length && !result; ++i)
						result = ((Double) array[i]).doubleValue() <= ((Double) lit
								.getValue()).doubleValue();
				} else
					result = ((Double) p.getValue()).doubleValue() <= ((Double) lit
							.getValue()).doubleValue();
				pushVal(EvaluationResult.ValType.vt_boolean, result);
				break;
			case vt_decimal:
				result = false;
				if (isArray) {
					Object[] array = (Object[]) p.getValue();
					for (int i = 0; i < array.length && !result; ++i)
						result = ((BigDecimal) array[i])
								.compareTo(((BigDecimal) lit.getValue())) <= 0;
				} else
					result = ((BigDecimal) p.getValue())
							.compareTo(((BigDecimal) lit.getValue())) <= 0;
				pushVal(EvaluationResult.ValType.vt_boolean, result);
				break;
			// Date has no <= operator, so the test is before-or-equals; equals compares the
			// millisecond values.
			case vt_date:
				result = false;
				if (isArray) {
					Object[] array = (Object[]) p.getValue();
					for (int i = 0; i < array.length && !result; ++i)
						result = ((Date) array[i]).before((Date) lit.getValue())
								|| ((Date) array[i]).equals(lit.getValue());
				} else
					result = ((Date) p.getValue()).before((Date) lit.getValue())
							|| ((Date) p.getValue()).equals(lit.getValue());
				pushVal(EvaluationResult.ValType.vt_boolean, result);
				break;
			}
			break;
		// Same structure as the < case with the comparison reversed.
		case BqlParserConstants.GREATER1:
		case BqlParserConstants.GREATER2:
			if (p.getValue() == null) {
				pushVal(EvaluationResult.ValType.vt_boolean, Boolean.FALSE);
				break;
			}
			result = false;
			switch (lit.getType()) {
			case vt_integer:
				result = false;
				if (isArray) {
					Object[] array = (Object[]) p.getValue();
					for (int i = 0; i < array.length && !result; ++i)
						result = ((Long) array[i]).longValue() > ((Long) lit
								.getValue()).longValue();
				} else
					result = ((Long) p.getValue()).longValue() > ((Long) lit
							.getValue()).longValue();
				pushVal(EvaluationResult.ValType.vt_boolean, result);
				break;
			case vt_float:
				result = false;
				if (isArray) {
					Object[] array = (Object[]) p.getValue();
					for (int i = 0; i < array.length && !result; ++i)
						result = ((Float) array[i]).floatValue() > ((Float) lit
								.getValue()).floatValue();
				} else
					result = ((Float) p.getValue()).floatValue() > ((Float) lit
							.getValue()).floatValue();
				pushVal(EvaluationResult.ValType.vt_boolean, result);
				break;
			case vt_double:
				result = false;
				if (isArray) {
					Object[] array = (Object[]) p.getValue();
					for (int i = 0; i < array.length && !result; ++i)
						result = ((Double) array[i]).doubleValue() > ((Double) lit
								.getValue()).doubleValue();
				} else
					result = ((Double) p.getValue()).doubleValue() > ((Double) lit
							.getValue()).doubleValue();
				pushVal(EvaluationResult.ValType.vt_boolean, result);
				break;
			case vt_decimal:
				result = false;
				if (isArray) {
					Object[] array = (Object[]) p.getValue();
					for (int i = 0; i < array.length && !result; ++i)
						result = ((BigDecimal) array[i])
								.compareTo(((BigDecimal) lit.getValue())) > 0;
				} else
					result = ((BigDecimal) p.getValue())
							.compareTo(((BigDecimal) lit.getValue())) > 0;
				pushVal(EvaluationResult.ValType.vt_boolean, result);
				break;
			case vt_date:
				// The trace is printed only for a scalar, because an array property cannot be cast
				// to Date.
				if (debug) {
					if (!isArray)
						System.out.println("Compare date "
								+ ((Date) p.getValue()).getTime() + " to "
								+ ((Date) lit.getValue()).getTime());
				}
				result = false;
				if (isArray) {
					Object[] array = (Object[]) p.getValue();
					for (int i = 0; i < array.length && !result; ++i)
						result = ((Date) array[i]).after((Date) lit.getValue());
				} else
					result = ((Date) p.getValue()).after((Date) lit.getValue());
				pushVal(EvaluationResult.ValType.vt_boolean, result);
				break;
			}
			break;
		// Inclusive counterpart of >; dates use after-or-equals.
		case BqlParserConstants.GREATER_EQUAL1:
		case BqlParserConstants.GREATER_EQUAL2:
			if (p.getValue() == null) {
				pushVal(EvaluationResult.ValType.vt_boolean, Boolean.FALSE);
				break;
			}
			result = false;
			switch (lit.getType()) {
			case vt_integer:
				result = false;
				if (isArray) {
					Object[] array = (Object[]) p.getValue();
					for (int i = 0; i < array.length && !result; ++i)
						result = ((Long) array[i]).longValue() >= ((Long) lit
								.getValue()).longValue();
				} else
					result = ((Long) p.getValue()).longValue() >= ((Long) lit
							.getValue()).longValue();
				pushVal(EvaluationResult.ValType.vt_boolean, result);
				break;
			case vt_float:
				result = false;
				if (isArray) {
					Object[] array = (Object[]) p.getValue();
					for (int i = 0; i < array.length && !result; ++i)
						result = ((Float) array[i]).floatValue() >= ((Float) lit
								.getValue()).floatValue();
				} else
					result = ((Float) p.getValue()).floatValue() >= ((Float) lit
							.getValue()).floatValue();
				pushVal(EvaluationResult.ValType.vt_boolean, result);
				break;
			case vt_double:
				result = false;
				if (isArray) {
					Object[] array = (Object[]) p.getValue();
					for (int i = 0; i < array.length && !result; ++i)
						result = ((Double) array[i]).doubleValue() >= ((Double) lit
								.getValue()).doubleValue();
				} else
					result = ((Double) p.getValue()).doubleValue() >= ((Double) lit
							.getValue()).doubleValue();
				pushVal(EvaluationResult.ValType.vt_boolean, result);
				break;
			case vt_decimal:
				result = false;
				if (isArray) {
					Object[] array = (Object[]) p.getValue();
					for (int i = 0; i < array.length && !result; ++i)
						result = ((BigDecimal) array[i])
								.compareTo(((BigDecimal) lit.getValue())) >= 0;
				} else
					result = ((BigDecimal) p.getValue())
							.compareTo(((BigDecimal) lit.getValue())) >= 0;
				pushVal(EvaluationResult.ValType.vt_boolean, result);
				break;
			case vt_date:
				result = false;
				if (isArray) {
					Object[] array = (Object[]) p.getValue();
					for (int i = 0; i < array.length && !result; ++i)
						result = ((Date) array[i]).after((Date) lit.getValue())
								|| ((Date) array[i]).equals(lit.getValue());
				} else
					result = ((Date) p.getValue()).after((Date) lit.getValue())
							|| ((Date) p.getValue()).equals(lit.getValue());
				pushVal(EvaluationResult.ValType.vt_boolean, result);
				break;
			}
			break;
		default:
			break;
		}
		if (debug) {
			System.out.println("After: ");
			printStack("\t");
		}
		return null;
	}

	public Object visit(ZWrappedExpression node, Object data) {
		if (debug) {
			System.out.println("WrappedExpression: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		return null;
	}

	/**
	 * The child property reference leaves one value, which is popped and replaced by a boolean. An
	 * absent property, or an empty array, was pushed as null, so both give true; a non-empty array
	 * gives true when any element is null.
	 */
	public Object visit(ZNullExpression node, Object data) {
		if (debug) {
			System.out.println("NullExpression: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		EvaluationResult p = popVal();
		boolean isArray = ((p.getValue() != null) && p.getValue().getClass()
				.isArray());
		boolean result = false;
		if (isArray) {
			Object[] array = (Object[]) p.getValue();
			for (int j = 0; j < array.length && !result; ++j) {
				result = (array[j] == null);
			}
		} else
			result = (p.getValue() == null);
		pushVal(EvaluationResult.ValType.vt_boolean, result);
		return null;
	}

	/**
	 * The property is pushed before the literal, so the pattern is popped first. SQL wildcards are
	 * rewritten to regular-expression syntax and String.matches then requires the whole string to
	 * match. Example: 'ab%' becomes "ab.*", which matches "abc" but not "xabc". Regular-expression
	 * metacharacters other than $ and ^ are left as they are, so a '.' or '*' in the literal keeps
	 * its regex meaning.
	 */
	public Object visit(ZLikeExpression node, Object data) {
		if (debug) {
			System.out.println("LikeExpression: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		EvaluationResult lit = popVal();
		String pattern = (String) lit.getValue();
		// convert % to .* (match anything)
		pattern = pattern.replaceAll("%", ".*");
		// convert _ to . (match one character)
		pattern = pattern.replace('_', '.');
		// preface any $ with escaped \, to prevent matching of end-of-line
		pattern = pattern.replace("$", "\\$");
		// preface any ^ with escaped \, to prevent matching of
		// beginning-of-line
		pattern = pattern.replace("^", "\\^");
		EvaluationResult p = popVal();
		boolean isArray = ((p.getValue() != null) && p.getValue().getClass()
				.isArray());
		boolean result = false;
		// An array matches when any element matches the pattern.
		if (isArray) {
			Object[] array = (Object[]) p.getValue();
			for (int j = 0; j < array.length && !result; ++j) {
				result = ((String) array[j]).matches(pattern);
			}
		} else {
			String s = (String) p.getValue();
			if (debug)
				System.out.println("s=" + s + ", pattern=" + pattern);
			// A null property, absent or an empty array, gives false.
			result = s != null && s.matches(pattern);
		}
		pushVal(EvaluationResult.ValType.vt_boolean, result);
		return null;
	}

	/**
	 * Plain, case-sensitive substring test with no wildcards. The literal is on top and is popped
	 * first; an empty literal is contained in every non-null string.
	 */
	public Object visit(ZContainsExpression node, Object data) {
		if (debug) {
			System.out.println("ContainsExpression: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		EvaluationResult lit = popVal();
		String pattern = (String) lit.getValue();
		EvaluationResult p = popVal();
		boolean isArray = ((p.getValue() != null) && p.getValue().getClass()
				.isArray());
		boolean result = false;
		if (isArray) {
			Object[] array = (Object[]) p.getValue();
			for (int j = 0; j < array.length && !result; ++j) {
				result = ((String) array[j]).contains(pattern);
			}
		} else {
			String s = (String) p.getValue();
			if (debug)
				System.out.println("s=" + s + ", pattern=" + pattern);
			// Null properties give false; for arrays, any element containing the literal is
			// enough.
			result = s != null && s.contains(pattern);
		}
		pushVal(EvaluationResult.ValType.vt_boolean, result);
		return null;
	}

	/**
	 * Case is ignored by lower-casing both the literal and each value with the default locale
	 * before the substring test.
	 */
	public Object visit(ZContainsIgnoreCaseExpression node, Object data) {
		if (debug) {
			System.out.println("ContainsIgnoreCaseExpression: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		EvaluationResult lit = popVal();
		String pattern = ((String) lit.getValue()).toLowerCase();
		EvaluationResult p = popVal();
		boolean isArray = ((p.getValue() != null) && p.getValue().getClass()
				.isArray());
		boolean result = false;
		if (isArray) {
			Object[] array = (Object[]) p.getValue();
			for (int j = 0; j < array.length && !result; ++j) {
				result = ((String) array[j]).toLowerCase().contains(pattern);
			}
		} else {
			String s = (String) p.getValue();
			if (debug)
				System.out.println("s=" + s + ", pattern=" + pattern);
			result = s != null && s.toLowerCase().contains(pattern);
		}
		pushVal(EvaluationResult.ValType.vt_boolean, result);
		return null;
	}

	/**
	 * Opens a nested scope. The child property reference runs first, so the complex property
	 * itself is looked up under the enclosing path, not under its own name.
	 */
	public Object visit(ZBeginComplexProperty node, Object data) {
		if (debug) {
			System.out.println("BeginComplexProperty: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		Token t = node.getFirstToken();
		String property;
		// A FIELD_TOKEN carries a plain local name. Any other first token holds a namespace URI
		// with one wrapping character at each end, followed by a token with the local name. The
		// result is written as "{uri}local".
		if (t.kind == BqlParserConstants.FIELD_TOKEN) {
			property = t.image;
		} else {
			// skip over wrapped URI
			String uri = t.image;
			// Drops the first and last characters of the URI token.
			uri = uri.substring(1, uri.length() - 1);
			// grab local name
			t = t.next;
			property = "{" + uri + "}" + t.image;
		}
		// An absent property was pushed as null; its scope records no elements.
		Integer dimension = (Integer) peekVal(0).getValue();
		// The dimension is peeked, not popped, so the enclosing complex-property visitor can still
		// pop it. The property must resolve to a complex value; a string, number or date would be
		// pushed with a non-Integer value and fail in the Integer cast.
		pushScope(property, dimension == null ? 0 : dimension);
		return null;
	}

	/**
	 * Child 0 resolves the property and leaves its dimension on the value stack and its scope on
	 * the scope stack. Both are popped here and replaced by one scope per element. With dimension
	 * 0 the condition in child 1 runs once under the bare name. Otherwise each run uses an indexed
	 * name, "a[0]" to "a[n-1]", so the path seen by the condition looks like "order/item[2]". The
	 * loop stops at the first run that gives true, and one boolean is left for the whole property.
	 * An absent property, pushed as null, runs no condition and gives false.
	 */
	public Object visit(ZComplexPropertyExpression node, Object data) {
		if (debug) {
			System.out.println("ComplexPropertyExpression: children#="
					+ node.jjtGetNumChildren());
		}
		// Only the property part is visited here; child 1, the condition, is visited once per
		// element inside the loop below.
		node.jjtGetChild(0).jjtAccept(this, data);
		if (debug) {
			System.out.println();
			printStack();
			System.out.println();
		}
		Integer dimension = (Integer) popVal().getValue();
		if (debug)
			System.out.println("dimension=" + dimension);
		Scope scope = popScope();
		if (debug)
			System.out.println("scope1=" + scope);
		boolean result = false;
		for (int i = 0; dimension != null && i < Math.max(dimension, 1); ++i) {
			if (dimension > 0) {
				pushScope(scope.name + "[" + i + "]", 0);
			} else {
				pushScope(scope.name, 0);
			}
			node.jjtGetChild(1).jjtAccept(this, data);
			// Popping the indexed scope after each run makes the next element's scope a sibling
			// instead of being nested under the previous one.
			Scope x = popScope();
			if (debug)
				System.out.println("scope2=" + x);
			// Each run of child 1 leaves one boolean on top.
			result = (Boolean) popVal().getValue();
			if (result)
				break;
		}
		// With a null dimension the loop never runs and false is pushed, as for an element list in
		// which no condition held.
		pushVal(EvaluationResult.ValType.vt_boolean, result);
		return null;
	}

	/**
	 * The children are the property reference followed by n-1 literals, each of which pushes one
	 * value. All n are removed and one boolean is left. Example: x IN (1, 2, 3) has four children,
	 * so the property sits three slots below the top.
	 */
	public Object visit(ZInExpression node, Object data) {
		if (debug) {
			System.out.println("InExpression: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		// look at the first value on the stack (property)
		EvaluationResult p = peekVal(-(node.jjtGetNumChildren() - 1));
		boolean isArray = ((p.getValue() != null) && p.getValue().getClass()
				.isArray());
		boolean result = false;
		// now loop through literal list
		for (int i = 0; i < node.jjtGetNumChildren() - 1; ++i) {
			EvaluationResult lit = popVal();
			if (p.getValue() == null)
				// while we do pop all
				// operands, we can't
				// do anything more
				// with them as they
				// might be nulls
				continue;
			if (isArray) {
				Object[] array = (Object[]) p.getValue();
				for (int j = 0; j < array.length && !result; ++j)
					result = isEqual(array[j], lit.getValue());
			} else {
				// Scalars accumulate with OR, so a match on any literal stays true. For arrays the
				// inner loop does not run once result is true, which keeps the result as well.
				result |= isEqual(p.getValue(), lit.getValue());
			}
		}
		// Removes the property value that was only peeked above.
		popVal();
		pushVal(EvaluationResult.ValType.vt_boolean, result);
		return null;
	}

	// true when the property values contain ALL of the literal values
	public Object visit(ZHasExpression node, Object data) { 
		if (debug) {
			System.out.println("HasExpression: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);

		// The first token's image is taken as an unqualified local name, and the raw value is
		// fetched again from the property source under the current scope. The stacked copy is used
		// only for its null test.
		String fieldName = node.getFirstToken().image;
		String scopePath = getScopePath(0);
		Object objVal = dao.getPropertyValue(new QName(fieldName), scopePath);
		
		// look at the first value on the stack (property)
		EvaluationResult p = peekVal(-(node.jjtGetNumChildren() - 1));
		// A Collection contributes each of its members; any other non-null value contributes
		// itself as a single member.
		boolean isArray = ((objVal != null) && objVal instanceof java.util.Collection);

		// now loop through literal list to create right Set
		Set<String> rightSet = new HashSet<String>();
		// Literals are compared as strings through toString, so duplicates in the list collapse
		// into one set entry.
		for (int i = 0; i < node.jjtGetNumChildren() - 1; ++i) {
			EvaluationResult lit = popVal();
			if (p.getValue() == null)
				// while we do pop all
				// operands, we can't
				// do anything more
				// with them as they
				// might be nulls
				continue;
			// A null stacked property adds no literals, so the right set stays empty and the test
			// below gives false.
			rightSet.add(lit.getValue().toString());
		}
		
		// now loop through property values to create left Set
		Set<String> leftSet = new HashSet<String>();
		if (objVal != null) {
			if (isArray) {
				@SuppressWarnings("unchecked")
				Collection<Object> array = (Collection<Object>)objVal;
				for (Object o : array) {
					leftSet.add(o.toString());
				}
			} else {
				leftSet.add(objVal.toString());
			}
		}

		// find intersection of two sets ; for positive result, must have same size and contain all
		boolean result = false;
		// Example: property values [a, b, c] with HAS (a, b) give the intersection {a, b}, whose
		// size equals that of the right set, so the result is true. With HAS (a, d) the
		// intersection is {a} and the result is false.
		Collection<?> intersection = CollectionUtils.intersection(leftSet, rightSet);
		result = ((intersection.size() > 0) && (intersection.size() == rightSet.size()) &&
					intersection.containsAll(rightSet));

		// Pops the stacked property value that was only peeked, keeping the stack balanced.
		popVal();
		pushVal(EvaluationResult.ValType.vt_boolean, result);
		return null;
	}

	// true when the property values contain ANY of the literal values
	public Object visit(ZHasAnyExpression node, Object data) { 
		if (debug) {
			System.out.println("HasAnyExpression: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);

		// Builds the same two string sets as the HAS visitor; only the final test differs.
		String fieldName = node.getFirstToken().image;
		String scopePath = getScopePath(0);
		Object objVal = dao.getPropertyValue(new QName(fieldName), scopePath);
		
		// look at the first value on the stack (property)
		EvaluationResult p = peekVal(-(node.jjtGetNumChildren() - 1));
		boolean isArray = ((objVal != null) && objVal instanceof java.util.Collection);

		// now loop through literal list to create right Set
		Set<String> rightSet = new HashSet<String>();
		for (int i = 0; i < node.jjtGetNumChildren() - 1; ++i) {
			EvaluationResult lit = popVal();
			if (p.getValue() == null)
				// while we do pop all
				// operands, we can't
				// do anything more
				// with them as they
				// might be nulls
				continue;
			rightSet.add(lit.getValue().toString());
		}
		
		// now loop through property values to create left Set
		Set<String> leftSet = new HashSet<String>();
		if (objVal != null) {
			if (isArray) {
				@SuppressWarnings("unchecked")
				Collection<Object> array = (Collection<Object>)objVal;
				for (Object o : array) {
					leftSet.add(o.toString());
				}
			} else {
				leftSet.add(objVal.toString());
			}
		}

		// find intersection of two sets ; for positive result, it must not be empty
		boolean result = false;
		// Example: property values [a, b] with HASANY (b, z) share b, so the result is true; an
		// empty right set, from a null property, always gives false.
		Collection<?> intersection = CollectionUtils.intersection(leftSet, rightSet);
		result = (intersection.size() > 0);

		// Removes the peeked property value so that only the boolean remains.
		popVal();
		pushVal(EvaluationResult.ValType.vt_boolean, result);
		return null;
	}

	public Object visit(ZPropertyReference node, Object data) {
		if (debug) {
			System.out.println("PropertyReference: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		return null;
	}

	/**
	 * Resolves one property under the current scope path and pushes it with a type tag taken from
	 * the value's Java class. This tag is what the comparison visitors check against literal
	 * types.
	 */
	public Object visit(ZSimplePropertyRef node, Object data) {
		if (debug) {
			System.out.println("SimplePropertyRef: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		Token t = node.getFirstToken();
		QName property;
		// A FIELD_TOKEN is a bare local name; otherwise the first token holds a wrapped namespace
		// URI and the next token holds the local name.
		if (t.kind == BqlParserConstants.FIELD_TOKEN) {
			property = new QName(t.image);
		} else {
			// skip over wrapped URI
			String uri = t.image;
			uri = uri.substring(1, uri.length() - 1);
			// grab local name
			t = t.next;
			property = new QName(uri, t.image);
		}
		if (debug)
			System.out.println("\tqname=" + property);
			
		if (debug)
			printStack();
		// get the property
		String scopePath = getScopePath(0);
		Object x = dao.getPropertyValue(property, scopePath);

		// if x is null, push a null property value of type string
		Object member = x;
		// Absent properties are pushed as a null string. This is why the comparison visitors
		// exempt null values from the type check and treat them specially.
		if (x == null) {
			pushVal(EvaluationResult.ValType.vt_string, null);
			return null;
		}
		// if x is an array, use the first member for type information
		if (x.getClass().isArray()) {
			// An empty array is treated like an absent property.
			int length = Array.getLength(x);
			if (length == 0) {
				pushVal(EvaluationResult.ValType.vt_string, null);
				return null;
			}
			// The first element decides the type tag for the whole array.
			member = ((Object[])x)[0];
		}
		
		// Only these six classes map to scalar tags; integers must arrive as Long. Any other
		// class, including other Number types, falls through to the dimension branch below.
		if (member instanceof String) {
			pushVal(EvaluationResult.ValType.vt_string, x);
		} else if (member instanceof Date) {
			pushVal(EvaluationResult.ValType.vt_date, x);
		} else if (member instanceof BigDecimal) {
			pushVal(EvaluationResult.ValType.vt_decimal, x);
		} else if (member instanceof Double) {
			pushVal(EvaluationResult.ValType.vt_double, x);
		} else if (member instanceof Float) {
			pushVal(EvaluationResult.ValType.vt_float, x);
		} else if (member instanceof Long) {
			pushVal(EvaluationResult.ValType.vt_integer, x);
		} else {
			// for complex types, push a number (>=0) for dimension
			// if it's an array, set the dimension, otherwise set zero
			if (x.getClass().isArray()) {
				pushVal(EvaluationResult.ValType.vt_dimension,
						Array.getLength(x));
			} else
				pushVal(EvaluationResult.ValType.vt_dimension, 0);
		}
		return null;
	}

	/**
	 * The function child pushes its token kind before the property reference pushes its value, so
	 * the operator is popped first and then the value. UPPER and LOWER convert to upper and lower
	 * case with the default locale. A non-string argument throws; a missing one stays null.
	 */
	public Object visit(ZModifiedPropertyRef node, Object data) {
		if (debug) {
			System.out.println("ModifiedPropertyRef: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		// The operator stack also carries comparison operators, so this pop relies on the
		// function's kind being the most recent push.
		int oper = popOper();
		EvaluationResult er = popVal();
		if (oper == BqlParserConstants.UPPER) {
			if (er.getType() == EvaluationResult.ValType.vt_string)
				pushVal(EvaluationResult.ValType.vt_string, er.getValue() == null ? null
						: ((String) er.getValue()).toUpperCase());
			else
				throw new RuntimeException("Argument to UPPER must be string");
		} else if (oper == BqlParserConstants.LOWER) {
			if (er.getType() == EvaluationResult.ValType.vt_string)
				pushVal(EvaluationResult.ValType.vt_string, er.getValue() == null ? null
						: ((String) er.getValue()).toLowerCase());
			else
				throw new RuntimeException("Argument to LOWER must be string");
		}
		return null;
	}

	public Object visit(ZPropertyFunction node, Object data) {
		if (debug) {
			System.out.println("PropertyFunction: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);

		Token t = node.getFirstToken();
		// The kind of the first token, such as UPPER or LOWER, is pushed for the enclosing
		// modified-property visitor to pop.
		pushOper(t.kind);
		return null;
	}

	/**
	 * The compare visitor pops this kind after its operands.
	 */
	public Object visit(ZEqualityOperator node, Object data) {
		if (debug) {
			System.out.println("EqualityOperator: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		// push the token kind for operator
		Token t = node.getFirstToken();
		pushOper(t.kind);
		return null;
	}

	public Object visit(ZRelationOperator node, Object data) {
		if (debug) {
			System.out.println("RelationOperator: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		// push the token kind for operator
		Token t = node.getFirstToken();
		// The compare visitor pops this kind after its operands, as for equality operators.
		pushOper(t.kind);
		return null;
	}

	public Object visit(ZOperator node, Object data) {
		if (debug) {
			System.out.println("Operator: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		return null;
	}

	public Object visit(ZLiteral node, Object data) {
		if (debug) {
			System.out.println("Literal: children#=" + node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		return null;
	}

	public Object visit(ZComparableLiteral node, Object data) {
		if (debug) {
			System.out.println("ComparableLiteral: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		return null;
	}

	/**
	 * Parses an ISO-style date-time literal into a UTC-based Date and pushes it as vt_date. An
	 * unparsable or impossible date throws IllegalArgumentException instead.
	 */
	public Object visit(ZDateTime node, Object data) {
		node.childrenAccept(this, data);
		Token t = node.getFirstToken();
		// Year, month and day are read from fixed positions, so the literal must start with
		// yyyy-MM-dd.
		String s = t.image;
		if (debug)
			System.out.println("Date: val=" + s + ", children#="
					+ node.jjtGetNumChildren());

		// first extract date portion and validate year and month (ie 2013-02-29 should fail)
		int year = Integer.parseInt(s.substring(0,4));
		int month = Integer.parseInt(s.substring(5, 7));
		int day = Integer.parseInt(s.substring(8, 10));

		// normalise the timezone offset so that SimpleDateFormat's Z can parse it
		if (s.endsWith("+00:00"))
			s = s.substring(0, s.length()-6) + "Z";
		// Searching from position 15 skips the two hyphens of the date part and looks for the sign
		// of a numeric offset in the time part.
		int tz = s.indexOf('-',15);
		if (tz<0)
			tz = s.indexOf('+',15);
		if (tz>0) {
			tz = s.indexOf(':',tz);
			if (tz>0) {
				// Removes the colon after the offset sign. Example: "...T10:00:00-05:00" has its
				// '-' at 19 and the colon at 22, and becomes "...T10:00:00-0500", a form the Z
				// pattern letter accepts.
				s = s.substring(0,tz) + s.substring(tz+1);
			}
		}
		if (debug) System.out.println("adjusted date string=" + s);
		
		// next, we mess with the parse method. works on longs, then converts to correct response
		// thus, a month for february with days=31 is converted to march 3rd
		// we must detect it invalid, so need to do some careful checking
		SimpleDateFormat[] acceptedFormats = {
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"),
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"),
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"),
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
		};
		// which counts the formats tried and appears only in the debug message.
		Date d = null;
		int which = -1;
		// Formats are tried in order and the first one that parses wins. Formats with a quoted 'Z'
		// read no zone, so they parse in UTC, which the trailing Z stands for.
		for (SimpleDateFormat sdf : acceptedFormats) {
			which++;
			// The zone is fixed on each format before parsing; formats with a numeric offset apply
			// that offset instead.
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				d = sdf.parse(s);			
			} catch (ParseException e) {
				if (debug) System.out.println("ParseException (which="+which+"): " + e.getMessage());
			}
			if (d!=null)
				break;
		}
		if (d==null)
			throw new IllegalArgumentException("Date literal invalid: " + t.image);
		// Lenient parsing has already rolled an impossible day into the next month, so the day
		// read from the text is checked against month lengths. April 31 is rejected here.
		if (day>30 && (month==4 || month==6 || month==9 || month==11)) {
			throw new IllegalArgumentException("Date literal invalid: " + t.image);			
		} else if (month==2) {
			// Gregorian leap-year rule: a year divisible by 400 has February 29, while one
			// divisible by 100 but not 400 does not.
			if (year%4==0 && (year%100!=0 || year%400==0)) {
				// leap year
				if (day>29)
					throw new IllegalArgumentException("Date literal invalid: " + t.image);
			} else {
				// not leap year
				if (day>28)
					throw new IllegalArgumentException("Date literal invalid: " + t.image);
			}
		}
		// Only a literal that passed every check reaches the stack.
		pushVal(EvaluationResult.ValType.vt_date, d);
		return null;
	}

	public Object visit(ZString node, Object data) {
		node.childrenAccept(this, data);
		Token t = node.getFirstToken();
		// The raw token still contains its delimiters and escapes; getStringLiteral removes them
		// before the value is pushed.
		pushVal(EvaluationResult.ValType.vt_string, getStringLiteral(t.image));
		return null;
	}

	/**
	 * The literal is read whole, sign included, and its scale is the number of digits after the
	 * point. Example: "12.50" gives 12.50, "-12.5" gives -12.5, "123." gives 123 and "-.5" gives
	 * -0.5.
	 */
	public Object visit(ZDecimal node, Object data) {
		if (debug) {
			System.out.println("Decimal: children#="
					+ node.jjtGetNumChildren());
		}
		node.childrenAccept(this, data);
		Token t = node.getFirstToken();
		String s = t.image;
		if (debug)
			System.out.println("Decimal: val=" + s + ", arity="
					+ node.jjtGetNumChildren());
		BigDecimal sum = new BigDecimal(s);
		pushVal(EvaluationResult.ValType.vt_decimal, sum);
		return null;
	}

	public Object visit(ZFloat node, Object data) {
		node.childrenAccept(this, data);
		Token t = node.getFirstToken();
		if (debug)
			System.out.println("Float: val=" + t.image + ", children#="
					+ node.jjtGetNumChildren());
		// Float literals are read as double precision and tagged vt_double, the same as double
		// literals.
		Double val = Double.parseDouble(t.image);
		pushVal(EvaluationResult.ValType.vt_double, val);
		return null;
	}

	public Object visit(ZDouble node, Object data) {
		node.childrenAccept(this, data);
		Token t = node.getFirstToken();
		if (debug)
			System.out.println("Double: val=" + t.image + ", children#="
					+ node.jjtGetNumChildren());
		// Double literals are read and tagged vt_double.
		Double val = Double.parseDouble(t.image);
		pushVal(EvaluationResult.ValType.vt_double, val);
		return null;
	}

	public Object visit(ZInteger node, Object data) {
		node.childrenAccept(this, data);
		Token t = node.getFirstToken();
		if (debug)
			System.out.println("Integer: val=" + t.image + ", children#="
					+ node.jjtGetNumChildren());
		// Long.parseLong throws NumberFormatException for literals outside the long range.
		Long val = Long.parseLong(t.image);
		pushVal(EvaluationResult.ValType.vt_integer, val);
		return null;
	}

	public Object visit(ZDateRangeExpression node, Object data) {
		if (debug) {
			System.out.println("DateRangeExpression: children#="
					+ node.jjtGetNumChildren());
		}
		// The children are the property reference and, when present, a date-time start. The
		// duration is not pushed; it is found by scanning the node's tokens.
		node.childrenAccept(this, data);

		// A date-time start was pushed by its child, above the property; "now" and a bare
		// duration start at the current time.
		Date d = (node.jjtGetNumChildren() > 1) ? (Date) popVal().getValue() : new Date();
		// then the property
		EvaluationResult p = popVal();
		// and the duration, the range's one duration token
		Token t = node.getFirstToken();
		// The scan assumes the node contains a duration token; it walks forward from the first
		// token until it reaches one.
		while (t.kind != BqlParserConstants.DURATION_LITERAL)
			t = t.next;

		boolean isArray = ((p.getValue() != null) && p.getValue().getClass()
				.isArray());
		if (debug) {
			String var;
			if (isArray)
				var = "[]";
			else
				var = (p.getValue() == null) ? "null" : p.getValue().toString();
			System.out.println(var + " IN " + d + " (" + t.image + ")");
		}

		// property must be a date
		if (p.getType() != EvaluationResult.ValType.vt_date && p.getValue() != null)
			throw new RuntimeException(
					"Property must be a date for date range comparison");

		// True for a date strictly inside the range; NOT before the range gives the outside test.
		// A null or array property throws instead of being evaluated.
		if (p.getValue() == null)
			throw new RuntimeException(
			"Property must not be null for date range comparison");
		if (debug) {
			if (!isArray)
				System.out.println("p=" + ((Date) p.getValue()).getTime()
						+ ", lit=" + d.getTime());
		}
		if (isArray)
			throw new RuntimeException("Property must not be a set for date range comparison");
		// check between
		Date other = addDuration(d, t.image);
		Date first = null, last = null;
		// A negative duration puts the computed end before the start, so the two are swapped into
		// order. Example: a start at midnight on day 10 with -P5D gives day 5, so first is day 5
		// and last is day 10.
		if (d.after(other)) {
			first = other;
			last = d;
		} else {
			first = d;
			last = other;
		}
		Date pdate = (Date) p.getValue();
		// Both bounds are exclusive. With the range above, a property equal to 2013-01-05 is not
		// inside.
		boolean result = pdate.after(first) && pdate.before(last);
		pushVal(EvaluationResult.ValType.vt_boolean, result);
		return null;
	}
	
	private Date addDuration(Date d, String duration) {
		// Durations are added on a UTC calendar, so month and day steps do not depend on the
		// default time zone.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTime(d);
		int mult = 1;
		// A leading '-' negates every component. Example: "-P1DT2H" subtracts one day and two
		// hours.
		if (duration.startsWith("-")) {
			mult = -1;
			duration = duration.substring(1);
		}
		// ignore the 'P'
		duration = duration.substring(1);
		// Each pass reads a run of digits followed by its unit letter, or the 'T' that switches to
		// time units. 'M' means months before the 'T' and minutes after it.
		int index = 0;
		boolean isTime = false;
		while (index<duration.length()) {
			// read number
			int s = index;
			while (Character.isDigit(duration.charAt(index))) {
				++index;
			}
			int count = 0;
			if (index>s) {
				count = Integer.parseInt(duration.substring(s,index));
				// A zero count adds nothing, but its unit letter is still skipped below.
				if (count>0) {
					if (isTime) {
						if (duration.charAt(index)=='H') {
							cal.add(Calendar.HOUR, count*mult);
						} else if (duration.charAt(index)=='M') {
							cal.add(Calendar.MINUTE, count*mult);
						} else if (duration.charAt(index)=='S') {
							cal.add(Calendar.SECOND, count*mult);
							if (duration.charAt(index)=='.') {
								// deal with milli 
								int milli = 0;
								while (duration.length()-index < 4) {
									duration += "0";
								}
								milli = Integer.parseInt(duration.substring(index+1));
								if (duration.length()>4) {
									duration = duration.substring(0, 5);
									milli = Integer.parseInt(duration.substring(index+1)) / 10;
								}
								cal.add(Calendar.MILLISECOND, milli * mult);
								index=duration.length()+1;
							}
						}
					} else {
						// Date components are added in the order written: years, then months, then
						// days, so month-end clamping happens before days are added.
						if (duration.charAt(index)=='Y') {
							cal.add(Calendar.YEAR, count*mult);
						} else if (duration.charAt(index)=='M') {
							cal.add(Calendar.MONTH, count*mult);
						} else if (duration.charAt(index)=='D') {
							cal.add(Calendar.DAY_OF_MONTH,count*mult);
						}
					}
				}
				// skip the unit designator
				++index;
			} else if (duration.charAt(index)=='T') {
				// move on index, set isTime=true
				++index;
				isTime = true;
			}
		}
		// Example: "P1M" on a start of January 31 gives the last day of February, because Calendar
		// clamps the day of the month.
		return cal.getTime();
	}

	/**
	 * Decimals are equal by value whatever their scale, as the ordering tests compare them, so
	 * 1.5 equals 1.50. Other values use equals.
	 */
	private static boolean isEqual(Object value, Object literal) {
		if (value instanceof BigDecimal && literal instanceof BigDecimal)
			return ((BigDecimal) value).compareTo((BigDecimal) literal) == 0;
		// value must not be null; the callers pass a non-null property value or array element.
		return value.equals(literal);
	}

	/**
	 * Removes the first and last characters, which are the delimiters, and unescapes the inside. A
	 * doubled quote becomes one quote, and '$' or '%' followed by two hex digits, in either case,
	 * becomes the character whose code is 16 times the first digit plus the second. Example: "%1f"
	 * gives the character with code 31. A '$' or '%' not followed by two hex digits is kept as it
	 * is.
	 */
	private String getStringLiteral(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < s.length() - 1; ++i) {
			// The look-ahead stays in bounds: the loop stops before the closing delimiter, which
			// is never a hex digit, so i+2 is only read after i+1 was a digit inside the string.
			if (s.charAt(i) == '\'') {
				if (s.charAt(i + 1) == '\'') {
					sb.append('\'');
					++i;
				} else
					sb.append('\'');
			} else if (s.charAt(i) == '"') {
				if (s.charAt(i + 1) == '"') {
					sb.append('"');
					++i;
				} else
					sb.append('"');
			} else if (s.charAt(i) == '$') {
				// The lower-cased digit's index in this string is its hex value, so "a" through
				// "f" count as 10 through 15.
				String hexchars = "0123456789abcdef";
				if (hexchars.indexOf(Character.toLowerCase(s.charAt(i + 1))) >= 0
						&& hexchars.indexOf(Character.toLowerCase(s
								.charAt(i + 2))) >= 0) {
					int x = hexchars.indexOf(Character.toLowerCase(s
							.charAt(i + 1))) * 16;
					x += hexchars.indexOf(Character.toLowerCase(s
							.charAt(i + 2)));
					sb.append((char) x);
					i += 2;
				} else
					sb.append(s.charAt(i));
			} else if (s.charAt(i) == '%') {
				String hexchars = "0123456789abcdef";
				if (hexchars.indexOf(Character.toLowerCase(s.charAt(i + 1))) >= 0
						&& hexchars.indexOf(Character.toLowerCase(s
								.charAt(i + 2))) >= 0) {
					int x = hexchars.indexOf(Character.toLowerCase(s
							.charAt(i + 1))) * 16;
					x += hexchars.indexOf(Character.toLowerCase(s
							.charAt(i + 2)));
					sb.append((char) x);
					i += 2;
				} else
					sb.append(s.charAt(i));
			} else
				sb.append(s.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * Throws when all 100 slots are used. Null values are allowed and are how absent properties
	 * are represented.
	 */
	private void pushVal(EvaluationResult.ValType type, Object val) {
		if (valIndex >= valStack.length - 1)
			throw new RuntimeException("Value stack overflow - "
					+ (valIndex + 1) + " items on the stack");
		if (val == null) {
			if (debug)
				System.out.println("Value push (" + type + "): null");
		} else {
			if (debug)
				System.out
						.println("Value push (" + type + "): " + val.toString());
		}
		EvaluationResult er = new EvaluationResult(type, val);
		++valIndex;
		valStack[valIndex] = er;
	}

	/**
	 * Returns null on an empty stack instead of throwing, so an unbalanced expression fails later
	 * at the caller's first method call on the result.
	 */
	private EvaluationResult popVal() {
		EvaluationResult er;
		if (valIndex < 0) {
			if (debug)
				System.out.println("Trying to pop an empty value stack");
			return null;
		}
		er = valStack[valIndex];
		--valIndex;
		if (er.getValue() == null) {
			if (debug)
				System.out.println("Value pop (" + er.getType() + "): null");
			else if (debug)
				System.out.println("Value pop (" + er.getType() + "): "
						+ er.getValue().toString());
		}
		return er;
	}

	/**
	 * Offset 0 is the top entry and negative offsets reach deeper; a target below the bottom of
	 * the stack returns null.
	 */
	private EvaluationResult peekVal(int offset) {
		EvaluationResult er;
		if (valIndex + offset < 0) {
			if (debug)
				System.out.println("Trying to peek at an empty value stack");
			return null;
		}
		er = valStack[valIndex + offset];
		if (er.getValue() == null) {
			if (debug)
				System.out.println("Value peek (" + er.getType() + "): null");
			else if (debug)
				System.out.println("Value peek (" + er.getType() + "): "
						+ er.getValue().toString());
		}
		return er;
	}

	/**
	 * Throws once 100 operator kinds are stacked.
	 */
	private void pushOper(int val) {
		if (operIndex >= operStack.length - 1)
			throw new RuntimeException("Operator stack overflow - "
					+ (operIndex + 1) + " items on the stack");
		if (debug)
			System.out.println("Operator push: "
					+ BqlParserConstants.tokenImage[val]);
		++operIndex;
		operStack[operIndex] = val;
	}

	/**
	 * Returns -1 when the stack is empty, which matches no operator case in the comparison switch.
	 */
	private int popOper() {
		int r;
		if (operIndex < 0) {
			if (debug)
				System.out.println("Trying to pop an empty operator stack");
			return -1;
		}
		r = operStack[operIndex];
		--operIndex;
		if (debug)
			System.out.println("Operator pop: "
					+ BqlParserConstants.tokenImage[r]);
		return r;
	}

	/**
	 * Every scope is created from a name and a dimension; the complex-property visitors push the
	 * property name, then one indexed name per element.
	 */
	private void pushScope(String val, int dimension) {
		if (scopeIndex >= scopeStack.length - 1)
			throw new RuntimeException("Scope stack overflow - "
					+ (scopeIndex + 1) + " items on the stack");
		if (debug)
			System.out.println("Scope push: " + val + ", dimension="
					+ dimension);
		++scopeIndex;
		scopeStack[scopeIndex] = new Scope(val, dimension);
	}

	/**
	 * Returns null when the stack is empty.
	 */
	private Scope popScope() {
		Scope r;
		if (scopeIndex < 0) {
			if (debug)
				System.out.println("Trying to pop an empty scope stack");
			return null;
		}
		r = scopeStack[scopeIndex];
		--scopeIndex;
		if (debug)
			System.out.println("Scope pop: " + r.name + ", dimension="
					+ r.dimension);
		return r;
	}

	/**
	 * Joins the scope names from the outermost in, separated by '/'. Example: scopes "order" and
	 * "item[2]" give "order/item[2]"; an empty stack gives null rather than an empty string.
	 */
	private String getScopePath(int index) {
		if (scopeIndex < 0) {
			return null;
		}
		String response = "";
		for (int i = 0; i <= scopeIndex; ++i)
			if (i > 0)
				response = response + "/" + scopeStack[i].name;
			else
				response += scopeStack[i].name;
		return response;
	}

	/**
	 * One scope stack entry: the path segment name and the dimension recorded when it was pushed.
	 */
	class Scope {
		public String name;
		public int dimension;

		public Scope(String name, int dimension) {
			this.name = name;
			this.dimension = dimension;
		}

		/**
		 * Example: an element scope pushed as "item[2]" with dimension 0 prints as "item[2][0]".
		 */
		public String toString() {
			return name + "[" + dimension + "]";
		}
	}

}
