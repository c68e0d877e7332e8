/*
 * Rebuilds the source text of a parsed expression from the token chain linked between each node's
 * first and last token. print emits the tokens lying between children, hands each child back to
 * jjtAccept, then skips to that child's last token, so the output follows input order with one
 * space after each token. Every visit method delegates to print. Because children are dispatched
 * through jjtAccept on this same visitor, overriding one visit method changes only that node
 * type's text while the rest is copied through. The data argument must be a StringHolder; it
 * accumulates the text and is also the return value.
 */
package bql.visitor;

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
import bql.parser.extension.TokenAwareNode;

public class BqlFirstRunVisitor implements BqlParserVisitor {
  /**
   * With no children only the final loop runs; for example, a node spanning the tokens a, =, 2
   * appends "a = 2 ".
   */
  protected Object print (TokenAwareNode node, Object data) {
    Token t1 = node.getFirstToken();
    // A blank token whose next is the node's first token lets both loops advance with t = t.next
    // before printing, so the first token is printed like the rest.
    Token t = new Token ();
    t.next = t1;

    //  Check for ChildNodes
    int ord = 0;
    // Each child's first token must lie after the previous child's last token in the chain,
    // because the inner loop has no other exit.
    while (ord < node.jjtGetNumChildren ()) {
      TokenAwareNode n = (TokenAwareNode) node.jjtGetChild (ord);
      while (true) {
        t = t.next;
        if (t == n.getFirstToken())
          break;

        //  if we get here, we didn't find a match node token
        print (t, " ", (StringHolder)data);
      }

      //  OK, we've reached the node.
      n.jjtAccept (this, data);
      // Jumping to the child's last token skips what the child already printed, so no token
      // appears twice.
      t = n.getLastToken ();
      ord++;
    }
    //  At the end of the child nodes, just dump tokens.
    while (t != node.getLastToken()) {
      t = t.next;
      print (t, " ", (StringHolder)data);
    }
    return data;
  }

  protected void print (Token t, String delimit, StringHolder data) {
    // specialToken points to the nearest preceding special token, and each of those points back to
    // the one before it, so the code walks back to the oldest and then forward through next to
    // print them in source order.
    Token tt = t.specialToken;
    if (tt != null) {
      //  There are special tokens to print first.
      while (tt.specialToken != null) {
        tt = tt.specialToken;
      }
      while (tt != null) {
        // Special tokens get the same delimiter as ordinary tokens.
        data.appendString (addUnicodeEscapes (tt.image) + delimit);
        tt = tt.next;
      }
    }
    data.appendString (addUnicodeEscapes (t.image) + delimit);
  }

  /**
   * Returns the token image with non-printable characters replaced by
   * unicode escape sequences.
   */
  private String addUnicodeEscapes (String str) {
    String retval = "";
    char ch;
    for (int i = 0; i < str.length(); i++) {
      ch = str.charAt(i);
      // Tab, newline, carriage return and form feed pass through even though they are below 0x20;
      // every other control character and anything above 0x7e is escaped.
      if (((ch < 0x20) || (ch > 0x7e)) &&
       (ch != '\t') && (ch != '\n') && (ch != '\r') && (ch != '\f')) {
        String s = "0000" + Integer.toString(ch, 16);
        retval += "\\u" + s.substring(s.length() - 4, s.length());
      }
      else
        retval += ch;
    }
    return retval;
  }

  @Override
  public Object visit (SimpleNode node, Object data) {
    // The cast requires every node to be a TokenAwareNode, since print needs its first and last
    // tokens.
    return print ((TokenAwareNode) node, data);
  }

  @Override
  public Object visit (ZString node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZInteger node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZDecimal node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZFloat node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZDouble node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZDateTime node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZExpression node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZInExpression node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZHasExpression node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZHasAnyExpression node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZCompareExpression node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZOrExpression node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZAndExpression node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZNotExpression node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZRelationalExpression node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZWrappedExpression node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZNullExpression node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZLikeExpression node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit(ZContainsExpression node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit(ZContainsIgnoreCaseExpression node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit(ZBeginComplexProperty node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZComplexPropertyExpression node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZPropertyReference node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZSimplePropertyRef node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZModifiedPropertyRef node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZPropertyFunction node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZEqualityOperator node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZRelationOperator node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZOperator node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit (ZLiteral node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit(ZComparableLiteral node, Object data) {
    return print (node, data);
  }

  @Override
  public Object visit(ZDateRangeExpression node, Object data) {
    return print (node, data);
  }

  /**
   * A mutable accumulator passed as the visit data, so that nested visits all append to one shared
   * string, which starts empty.
   */
  public static class StringHolder {
    private String s = "";

    public String getString () {
      return s;
    }

    public void setString (String s) {
      this.s = s;
    }

    public void appendString (String s) {
      this.s += s;
    }
  }
}
