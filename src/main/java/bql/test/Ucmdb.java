/*
 * Command-line driver that parses its first argument with BqlParser, walks the tree with a
 * UcmdbVisitor using null data, and prints whatever value the visit returns.
 */
package bql.test;

import bql.parser.BqlParser;
import bql.parser.ParseException;
import bql.parser.extension.TokenAwareNode;
import bql.visitor.UcmdbVisitor;

public class Ucmdb {
  public static void main (String[] args) {
    Ucmdb e = new Ucmdb ();
    e.translate (args[0]);
  }

  public void translate (String expression) {
    System.out.println ("Expression: " + expression);
    TokenAwareNode node = parseExpression (expression);
    if (node == null) {
      return;
    }
    UcmdbVisitor visitor = new UcmdbVisitor ("get nodes", "Node", "node");
    Object obj = node.jjtAccept (visitor, null);
    System.out.println("Expression result: " + obj);
  }

  /**
   * Catches ParseException itself and prints its message, and the null it returns tells translate
   * to stop without visiting.
   */
  private TokenAwareNode parseExpression (String expression) {
    try {
      BqlParser p = BqlParser.getParser (expression);
      return p.Expression ();
    }
    catch (ParseException e) {
      System.out.println ("ParseException: " + e.getMessage ());
    }
    return null;
  }

}
