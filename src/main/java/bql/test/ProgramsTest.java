/*
 * Runs four programs end to end and compares what each prints. Standard output is swapped for an
 * in-memory buffer while main runs, then put back. Each main is called directly with fixed
 * arguments, and BqlFirstRun gets none.
 */
package bql.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Runs each program's main as its users start it and checks what it prints.
 */
public class ProgramsTest {
  @Test
  public void translate() {
    // Names and keywords come out in upper case, and the spaces around operators are dropped, so
    // "a = 1 and b in (2,3)" becomes "A=1 AND B IN (2,3)".
    assertEquals("Expression: a = 1 and b in (2,3)\nExpression result: A=1 AND B IN (2,3)\n",
        run(() -> Translate.main(new String[] {"a = 1 and b in (2,3)"})));
    // A malformed expression is reported instead of a result.
    String out = run(() -> Translate.main(new String[] {"a = = 1"}));
    assertTrue(out, out.startsWith("Expression: a = = 1\nParseException: Encountered "));
    assertTrue(out, !out.contains("Expression result"));
  }

  @Test
  public void bqlFirstRun() {
    // String.split drops trailing empty strings, so the final newline adds no fifteenth line.
    String[] lines = run(() -> BqlFirstRun.main(new String[0])).split("\n");
    // Seven samples, each followed by its translation.
    assertEquals(14, lines.length);
    assertEquals("\tCREATED>2007-03-01", lines[1]);
    assertEquals("\tCREATED<13:04:57.123", lines[3]);
    assertEquals("\tUPDATED>2009-01-27T12:34:56.987Z", lines[5]);
    // The trailing Z is UTC, so the bounds keep the literal's time of day.
    assertEquals("\tDATE>2009-01-27T12:34:56.987Z AND DATE<2009-02-03T12:38:56.987Z", lines[7]);
    // From index 7 every odd line is a date range; the backreference \1 demands the namespace
    // prefix on the upper bound exactly when the lower bound has it.
    for (int i = 7; i < lines.length; i += 2) {
      assertTrue(lines[i], lines[i].matches("\t(\\{http://example.com\\})?DATE>\\S+Z AND \\1?DATE<\\S+Z"));
    }
  }

  @Test
  public void bqlEval() {
    assertEquals("Expression result: true\n",
        run(() -> BqlEval.main(new String[] {"i = 42 and c[i=4]"})));
    assertEquals("Expression result: false\n",
        run(() -> BqlEval.main(new String[] {"c[i=42]"})));
  }

  @Test
  public void ucmdb() {
    // The dump goes depth first, one line per node with its child count, down to the Integer leaf
    // holding 1.
    assertEquals("Expression: a = 1\nExpression: children#=1\nOrExpression: children#=1\n"
        + "AndExpression: children#=1\nNotExpression: children#=1\n"
        + "RelationalExpression: children#=1\nCompareExpression: children#=3\n"
        + "PropertyReference: children#=1\nSimplePropertyRef: children#=0\n"
        + "EqualityOperator: children#=0\nLiteral: children#=1\nInteger: val=1\n"
        + "Expression result: null\n",
        run(() -> Ucmdb.main(new String[] {"a = 1"})));
  }

  /**
   * Returns what the program printed to standard output.
   */
  private static String run(Runnable program) {
    // The old stream is kept so that finally can restore it even when main throws; otherwise later
    // tests would print into this buffer.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush pushes each println into the buffer as it happens.
    System.setOut(new PrintStream(printed, true));
    try {
      program.run();
    } finally {
      System.setOut(out);
    }
    // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
    return printed.toString();
  }
}
