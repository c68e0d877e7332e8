/*
 * Parses a fixed set of date, time and duration expressions and prints each one followed by its
 * translation on an indented line. A parse failure prints its message and skips only that
 * expression, so the run goes on to the next one.
 */
package bql.test;

import bql.parser.BqlParser;
import bql.parser.BqlParserVisitor;
import bql.parser.ParseException;
import bql.parser.extension.TokenAwareNode;
import bql.visitor.TranslationVisitor;

public class BqlFirstRun {

	public static void main(String[] args) {
		BqlFirstRun t = new BqlFirstRun();
		t.runTests();
	}

	public void runTests() {
		runOneTest("created > 2007-03-01");
		runOneTest("created < 13:04:57.123");
		runOneTest("updated>2009-01-27T12:34:56.987Z");
		runOneTest("date IN 2009-01-27T12:34:56.987Z(P7DT4M)");
		runOneTest("{http://example.com}date IN 2009-01-27T12:34:56.987Z(-PT10H)");
		runOneTest("date IN now(-P1M)");
		runOneTest("date IN -P1M");
	}

	private void runOneTest(String expression) {
		System.out.println(expression);
		TokenAwareNode node = parseExpression(expression);
		// A null node means the parse failed and its message has already been printed.
		if (node == null)
			return;

		BqlParserVisitor visitor = new TranslationVisitor();
		// The visitor writes its output into this holder, which is passed as the jjtAccept data
		// argument and read afterwards.
		TranslationVisitor.StringHolder s = new TranslationVisitor.StringHolder();
		node.jjtAccept(visitor, s);
		System.out.println("\t" + s.getString());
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
