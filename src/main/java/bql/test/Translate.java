/*
 * Parses the expression given as the first command-line argument, runs the translation visitor
 * over the tree and prints the string the visitor leaves in its holder.
 */
package bql.test;

import bql.parser.BqlParser;
import bql.parser.ParseException;
import bql.parser.extension.TokenAwareNode;
import bql.visitor.TranslationVisitor;

public class Translate {

	public static void main(String[] args) {
		Translate e = new Translate();
		// Only args[0] is read, so a multi-word expression must be quoted as one argument; with no
		// arguments this throws.
		e.translate(args[0]);
	}

	public void translate(String expression) {
		System.out.println("Expression: " + expression);
		TokenAwareNode node = parseExpression(expression);
		if (node == null)
			return;

		TranslationVisitor visitor = new TranslationVisitor();
		TranslationVisitor.StringHolder holder = new TranslationVisitor.StringHolder();

		node.jjtAccept(visitor, holder);
		System.out.println("Expression result: " + holder.getString());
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
