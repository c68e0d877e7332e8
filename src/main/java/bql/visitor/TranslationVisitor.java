/*
 * Walks a parsed query tree depth first and writes query text into the one StringHolder passed
 * along as the visitor data. Each visit method appends its own keyword, operator or token text
 * before, between or after visiting its children, so output order follows child order. Property
 * names are upper-cased with any namespace kept, and literals are copied from their first token. A
 * date-range node works differently: it renders its property into a private holder, parses a start
 * date and a duration, and emits two strict comparisons in UTC.
 */
package bql.visitor;

import bql.parser.BqlParserConstants;
import bql.parser.BqlParserVisitor;
import bql.parser.Node;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Visitor which translates a parsed BQL expression tree into a query string, accumulated in a
 * {@link StringHolder} passed as the visitor data.
 */
public class TranslationVisitor implements BqlParserVisitor {
  
  /**
   * When true, parseDate prints the adjusted date string and each format's parse failure to
   * standard output; no other method reads it.
   */
  boolean debug = false;
  
  /**
   * Joins the namespace text as given with the upper-cased name, with no separator between them; a
   * null namespace adds nothing, so null and "price" give "PRICE".
   */
  private String mapPropertyName(String namespace, String name) {
    String result = ""; 
    if (namespace != null) {
      result += namespace;
    }
    result += name.toUpperCase();
    return result;
  }
  
  /**
   * Default Visitor method for SimpleNode; adds nothing.
   */
  public Object visit(SimpleNode node, Object data) {
    return data;
  }

  /*
   * Root node of the tree - visits each child. We don't add anything here.
   */
  public Object visit(ZExpression node, Object data) {
    for (int ord = 0; ord < node.jjtGetNumChildren(); ord++) {
      Node n = node.jjtGetChild(ord);
      n.jjtAccept(this, data);
    }
    return data;
  }

  /**
   * " OR " goes only between children, so one child yields no operator and n children yield n-1
   * separators; no parentheses are added here, only ZWrappedExpression adds them.
   */
  public Object visit(ZOrExpression node, Object data) {
    StringHolder sh = (StringHolder) data;
    for (int ord = 0; ord < node.jjtGetNumChildren(); ord++) {
      Node n = node.jjtGetChild(ord);
      if (ord > 0) {
        sh.appendString(" OR ");
      }
      n.jjtAccept(this, data);
    }
    return data;
  }

  /**
   * Same joining rule as the OR visit, with " AND " between children.
   */
  public Object visit(ZAndExpression node, Object data) {
    StringHolder sh = (StringHolder) data;

    for (int ord = 0; ord < node.jjtGetNumChildren(); ord++) {
      Node n = node.jjtGetChild(ord);
      if (ord > 0) {
        sh.appendString(" AND ");
      }
      n.jjtAccept(this, data);
    }
    return data;
  }

  public Object visit(ZNotExpression node, Object data) {
    StringHolder sh = (StringHolder) data;
    // The prefix is written only when the node begins with a NOT token; otherwise the node just
    // passes its single child through.
    Token t = node.getFirstToken();
    if (t.kind == BqlParserConstants.NOT) {
      sh.appendString("NOT ");
    }
    Node n = node.jjtGetChild(0);
    n.jjtAccept(this, data);
    return data;
  }

  public Object visit(ZRelationalExpression node, Object data) {
    // Only child 0 is visited; any further children produce no output.
    Node n = node.jjtGetChild(0);
    n.jjtAccept(this, data);
    return data;
  }

  /**
   * Children are written back to back with no spaces, since operator visits add no padding; a
   * property, an equality operator and an integer child in that order give "PRICE=10".
   */
  public Object visit(ZCompareExpression node, Object data) {
    for (int ord = 0; ord < node.jjtGetNumChildren(); ord++) {
      Node n = node.jjtGetChild(ord);
      n.jjtAccept(this, data);
    }

    return data;
  }

  public Object visit(ZWrappedExpression node, Object data) {
    StringHolder sh = (StringHolder) data;
    sh.appendString("(");
    Node n = node.jjtGetChild(0);
    n.jjtAccept(this, data);
    sh.appendString(")");
    return data;
  }

  public Object visit(ZNullExpression node, Object data) {
    // Only child 0, the operand, is visited before the suffix.
    Node n = node.jjtGetChild(0);
    n.jjtAccept(this, data);
    StringHolder sh = (StringHolder) data;
    sh.appendString(" IS NULL");
    return data;
  }

  /**
   * Child 0 is written, then the keyword, then child 1 exactly as that child renders it.
   */
  public Object visit(ZLikeExpression node, Object data) {
    Node n = node.jjtGetChild(0);
    n.jjtAccept(this, data);
    StringHolder sh = (StringHolder) data;
    sh.appendString(" LIKE ");
    n = node.jjtGetChild(1);
    n.jjtAccept(this, data);

    return data;
  }

  /**
   * Same layout as the LIKE visit, with the CONTAINS keyword.
   */
  public Object visit(ZContainsExpression node, Object data) {
    Node n = node.jjtGetChild(0);
    n.jjtAccept(this, data);
    StringHolder sh = (StringHolder) data;
    sh.appendString(" CONTAINS ");
    n = node.jjtGetChild(1);
    n.jjtAccept(this, data);

    return data;
  }

  /**
   * Same layout as the LIKE visit, with the CONTAINSIGNORECASE keyword.
   */
  public Object visit(ZContainsIgnoreCaseExpression node, Object data) {
    Node n = node.jjtGetChild(0);
    n.jjtAccept(this, data);
    StringHolder sh = (StringHolder) data;
    sh.appendString(" CONTAINSIGNORECASE ");
    n = node.jjtGetChild(1);
    n.jjtAccept(this, data);

    return data;
  }

  public Object visit(ZBeginComplexProperty node, Object data) {

    Node n = node.jjtGetChild(0);
    n.jjtAccept(this, data);
    StringHolder sh = (StringHolder) data;
    // The bracket is left open here; the matching "]" is appended by the
    // ZComplexPropertyExpression visit after both of its children.
    sh.appendString("[");

    return data;
  }

  public Object visit(ZComplexPropertyExpression node, Object data) {
    Node n = node.jjtGetChild(0);
    n.jjtAccept(this, data);
    n = node.jjtGetChild(1);
    n.jjtAccept(this, data);
    StringHolder sh = (StringHolder) data;
    sh.appendString("]");

    return data;
  }

  /**
   * Child 0 is the tested value and the rest become a list with commas only between items, so
   * children X, 1, 2 give "X IN (1,2)"; with child 0 alone the output is "X IN ()".
   */
  public Object visit(ZInExpression node, Object data) {
    Node n = node.jjtGetChild(0);
    n.jjtAccept(this, data);
    StringHolder sh = (StringHolder) data;
    sh.appendString(" IN (");
    // start with 1, to skip first child.
    for (int ord = 1; ord < node.jjtGetNumChildren(); ord++) {
      n = node.jjtGetChild(ord);
      n.jjtAccept(this, data);
      if (ord + 1 < node.jjtGetNumChildren()) {
        sh.appendString(",");
      }

    }
    sh.appendString(")");
    return data;
  }

  /**
   * Same layout as the IN visit, with the HAS keyword.
   */
  public Object visit(ZHasExpression node, Object data) {
    Node n = node.jjtGetChild(0);
    n.jjtAccept(this, data);
    StringHolder sh = (StringHolder) data;
    sh.appendString(" HAS (");
    // start with 1, to skip first child.
    for (int ord = 1; ord < node.jjtGetNumChildren(); ord++) {
      n = node.jjtGetChild(ord);
      n.jjtAccept(this, data);
      if (ord + 1 < node.jjtGetNumChildren()) {
        sh.appendString(",");
      }

    }
    sh.appendString(")");
    return data;
  }

  /**
   * Same layout as the IN visit, with the HASANY keyword.
   */
  public Object visit(ZHasAnyExpression node, Object data) {
    Node n = node.jjtGetChild(0);
    n.jjtAccept(this, data);
    StringHolder sh = (StringHolder) data;
    sh.appendString(" HASANY (");
    // start with 1, to skip first child.
    for (int ord = 1; ord < node.jjtGetNumChildren(); ord++) {
      n = node.jjtGetChild(ord);
      n.jjtAccept(this, data);
      if (ord + 1 < node.jjtGetNumChildren()) {
        sh.appendString(",");
      }

    }
    sh.appendString(")");
    return data;
  }

  public Object visit(ZPropertyReference node, Object data) {
    // exactly one child.
    Node n = node.jjtGetChild(0);
    n.jjtAccept(this, data);
    return data;
  }

  public Object visit(ZSimplePropertyRef node, Object data) {
    StringHolder sh = (StringHolder) data;
    Token t = node.getFirstToken();
    String ns = null;
    // a namespace prefix before the property name
    if (t.kind == BqlParserConstants.NAMESPACE_URI) {
      ns = t.image;
      t = t.next;
    }
    // Output comes from the tokens alone; child nodes of this reference are not visited.
    sh.appendString(mapPropertyName(ns, t.image));

    return data;
  }

  /**
   * Writes child 0 and then child 1 inside parentheses, so children rendering "UPPER" and "NAME"
   * give "UPPER(NAME)".
   */
  public Object visit(ZModifiedPropertyRef node, Object data) {
    Node n = node.jjtGetChild(0);
    n.jjtAccept(this, data);
    StringHolder sh = (StringHolder) data;
    sh.appendString("(");
    n = node.jjtGetChild(1);
    n.jjtAccept(this, data);
    sh.appendString(")");
    return data;
  }

  public Object visit(ZPropertyFunction node, Object data) {
    StringHolder sh = (StringHolder) data;
    Token t = node.getFirstToken();
    // Upper-casing makes the function name's case in the input irrelevant to the output.
    sh.appendString(t.image.toUpperCase());
    return data;
  }

  public Object visit(ZEqualityOperator node, Object data) {
    StringHolder sh = (StringHolder) data;
    Token t = node.getFirstToken();
    // = and EQ give "="; every other operator gives "<>".
    if ((t.kind != BqlParserConstants.EQUAL1) && (t.kind != BqlParserConstants.EQUAL2)) {
      sh.appendString("<>");
    } else {
      sh.appendString("=");
    }

    return data;
  }

  public Object visit(ZRelationOperator node, Object data) {
    StringHolder sh = (StringHolder) data;
    Token t = node.getFirstToken();
    // Each relation accepts two token kinds mapped to one symbol; any other token kind falls to
    // the last branch and its text is copied as is.
    if ((t.kind == BqlParserConstants.LESS1) || (t.kind == BqlParserConstants.LESS2)) {
      sh.appendString("<");
    } else if ((t.kind == BqlParserConstants.LESS_EQUAL1)
        || (t.kind == BqlParserConstants.LESS_EQUAL2)) {
      sh.appendString("<=");
    } else if ((t.kind == BqlParserConstants.GREATER1) || (t.kind == BqlParserConstants.GREATER2)) {
      sh.appendString(">");
    } else if ((t.kind == BqlParserConstants.GREATER_EQUAL1)
        || (t.kind == BqlParserConstants.GREATER_EQUAL2)) {
      sh.appendString(">=");
    } else {
      sh.appendString(t.image);
    }

    return data;
  }

  public Object visit(ZOperator node, Object data) {
    Node n = node.jjtGetChild(0);
    n.jjtAccept(this, data);
    return data;
  }

  /**
   * Literals are written as their token text with no escaping or conversion.
   */
  public Object visit(ZLiteral node, Object data) {
    // exactly one child.
    Node n = node.jjtGetChild(0);
    n.jjtAccept(this, data);
    return data;
  }

  public Object visit(ZComparableLiteral node, Object data) {
    Node n = node.jjtGetChild(0);
    n.jjtAccept(this, data);
    return data;
  }

  /**
   * Unlike the date-range visit, a plain date-time literal is neither parsed nor normalised.
   */
  public Object visit(ZDateTime node, Object data) {
    StringHolder sh = (StringHolder) data;
    Token t = node.getFirstToken();
    sh.appendString(t.image);
    return data;
  }

  public Object visit(ZFloat node, Object data) {
    StringHolder sh = (StringHolder) data;
    Token t = node.getFirstToken();
    sh.appendString(t.image);
    return data;
  }

  public Object visit(ZDouble node, Object data) {
    StringHolder sh = (StringHolder) data;
    Token t = node.getFirstToken();
    sh.appendString(t.image);
    return data;
  }

  public Object visit(ZDecimal node, Object data) {
    StringHolder sh = (StringHolder) data;
    Token t = node.getFirstToken();
    sh.appendString(t.image);
    return data;
  }

  public Object visit(ZInteger node, Object data) {
    StringHolder sh = (StringHolder) data;
    Token t = node.getFirstToken();
    sh.appendString(t.image);

    return data;
  }

  public Object visit(ZString node, Object data) {
    StringHolder sh = (StringHolder) data;
    Token t = node.getFirstToken();
    sh.appendString(t.image);
    return data;
  }

  public Object visit(ZDateRangeExpression node, Object data) {
    // Child 0 renders into a separate holder so the same property text can head both comparisons
    // below.
    StringHolder myString = new StringHolder();
    Node n = node.jjtGetChild(0);
    n.jjtAccept(this, myString);

    StringHolder sh = (StringHolder) data;

    Token t;
    // find the IN token that starts the range part
    for (t = node.getFirstToken(); (t != null) && (t.kind != BqlParserConstants.IN); t = t.next) {
      ;
    }
    // The token after IN is the start: "now" in any case, or a duration token, both mean the
    // current time; any other text is parsed as a date.
    t = t.next;
    Date d = null;
    // A duration token here means the current time, and its own text is then used as the
    // duration, so the two-token advance is skipped.
    if (t.image.toLowerCase().equals("now") || (t.kind == BqlParserConstants.DURATION_LITERAL)) {
      d = new Date();
    } else {
      d = parseDate(t.image);
    }
    // advance from the start date to the duration
    if (t.kind != BqlParserConstants.DURATION_LITERAL) {
      t = t.next;
      t = t.next;
    }
    // The second instant is the start shifted by the duration, which may be negative.
    Date other = addDuration(d, t.image);

    Date first = null;
    Date last = null;

    // Orders the two instants so first is the earlier one whatever the duration's sign; equal
    // instants take the else branch.
    if (d.after(other)) {
      first = other;
      last = d;
    } else {
      first = d;
      last = other;
    }

    // Both bounds are strict, so the instants themselves are excluded; a start of
    // 2012-01-16T12:00:00Z with duration P1D gives "PRICE>2012-01-16T12:00:00.000Z AND
    // PRICE<2012-01-17T12:00:00.000Z", where PRICE is the property text.
    sh.appendString(myString.getString());
    sh.appendString(">");
    sh.appendString(formatDate(first));
    sh.appendString(" AND ");
    sh.appendString(myString.getString());
    sh.appendString("<");
    sh.appendString(formatDate(last));

    return data;
  }

  private String formatDate(Date d) {
    // A fresh formatter per call means no formatter state is shared between visits.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    // Prints UTC wall time under the literal 'Z', whatever the default zone and its daylight
    // saving.
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    return sdf.format(d);
  }

  private Date parseDate(String s) {
    // 0123456789012345678901234567890
    // 2012-01-16T12:00 -08:00
    int year = Integer.parseInt(s.substring(0, 4));
    int month = Integer.parseInt(s.substring(5, 7));
    int day = Integer.parseInt(s.substring(8, 10));

    // "2012-01-16T12:00:00+00:00" becomes "2012-01-16T12:00:00Z", which the quoted-'Z' formats
    // accept.
    if (s.endsWith("+00:00")) {
      s = s.substring(0, s.length() - 6) + "Z";
    }

    // The sign search starts at index 15, past the date's hyphens at 4 and 7; '-' is looked for
    // first, then '+'.
    int tz = s.indexOf('-', 15);
    if (tz < 0) {
      tz = s.indexOf('+', 15);
    }
    if (tz > 0) {
      // Drops the first colon after the sign so the Z pattern can read the offset, e.g. "-08:00"
      // becomes "-0800".
      tz = s.indexOf(':', tz);
      if (tz > 0) {
        s = s.substring(0, tz) + s.substring(tz + 1);
      }

    }

    if (debug) {
      System.out.println("adjusted date string=" + s);
    }

    // 4 date formats to try:
    // yyyy-MM-dd'T'HH:mm:ss'Z'
    // yyyy-MM-dd'T'HH:mm:ssZ
    // yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
    // yyyy-MM-dd'T'HH:mm:ss.SSSZ

    SimpleDateFormat[] acceptedFormats =
        {new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"),
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"),
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"),
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")};

    Date d = null;
    int which = -1;
    // Formats are tried in order and the first that parses wins; if none does, d stays null and
    // the literal is rejected. All parse in UTC, which a quoted 'Z' stands for.
    for (SimpleDateFormat sdf : acceptedFormats) {
      which++;
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      try {
        d = sdf.parse(s);
      } catch (ParseException e) {
        if (debug) {
          System.out.println("ParseException (which=" + which + "): " + e.getMessage());
        }
      }
      if (d != null) {
        break;
      }
    }

    if (d == null) {
      throw new IllegalArgumentException("Date literal invalid: " + s);
    }

    // 30 days has September,
    // April, June and November.
    // When leap year we get 29,
    // All the rest have 31.

    if ((day > 30) && ((month == 4) || (month == 6) || (month == 9) || (month == 11))) {
      // Reached for day 31 or more in April, June, September or November, e.g.
      // "2012-04-31T00:00:00Z".
      throw new IllegalArgumentException("Date literal invalid: " + s);
    }

    if (month == 2) {
      // leap year?
      if ((year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0))) {
        if (day > 29) {
          throw new IllegalArgumentException("Date literal invalid: " + s);
        }
      } else if (day > 28) {
        throw new IllegalArgumentException("Date literal invalid: " + s);
      }
    }

    return d;
  }

  /**
   * Add duration string to Date.
   */
  private Date addDuration(Date d, String duration) {
    // A UTC calendar keeps day, month and year additions free of local daylight-saving shifts. The
    // text after the sign and "P" is read as number and designator pairs, and a 'T' makes later M
    // mean minutes rather than months; "-P1DT2H" sets mult to -1, subtracts one day, then two
    // hours.
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    cal.setTime(d);
    // now, parse duration
    int mult = 1;
    if (duration.startsWith("-")) {
      mult = -1;
      duration = duration.substring(1);
    }
    // skip over leading "P"
    duration = duration.substring(1);

    int index = 0;
    boolean isTime = false;
    while (index < duration.length()) {
      // accumulate digits
      int s = index;
      while (Character.isDigit(duration.charAt(index))) {
        index++;
      }
      int count = 0;
      if (index > s) {
        count = Integer.parseInt(duration.substring(s, index));
        // A zero count adds nothing but its designator is still consumed below.
        if (count > 0) {
          if (isTime) {
            if (duration.charAt(index) == 'H') {
              cal.add(Calendar.HOUR, count * mult);
            } else if (duration.charAt(index) == 'M') {
              cal.add(Calendar.MINUTE, count * mult);
            } else if (duration.charAt(index) == 'S') {
              cal.add(Calendar.SECOND, count * mult);
              if (duration.charAt(index) == '.') {
                // have fraction of second
                int milli = 0;
                while (duration.length() - index < 4) {
                  duration = duration + "0";
                }
                milli = Integer.parseInt(duration.substring(index + 1));
                if (duration.length() > 4) {
                  duration = duration.substring(0, 5);
                  milli = Integer.parseInt(duration.substring(index + 1)) / 10;
                }
                cal.add(Calendar.MILLISECOND, milli * mult);
                index = duration.length() + 1;

              }
            }
          } else {
            if (duration.charAt(index) == 'Y') {
              cal.add(Calendar.YEAR, count * mult);
            } else if (duration.charAt(index) == 'M') {
              cal.add(Calendar.MONTH, count * mult);
            } else if (duration.charAt(index) == 'D') {
              cal.add(Calendar.DAY_OF_MONTH, count * mult);
            }
          }
        }
        // skip the unit designator, also for a zero count
        index++;
      } else {
        // After the 'T' marker, every later pair is read as hours, minutes or seconds.
        if (duration.charAt(index) == 'T') {
          index++;
          isTime = true;
        }
      }


    }
    // The result is the calendar's instant after every addition was applied in order.
    return cal.getTime();
  }

  /**
   * Mutable text accumulator handed to every visit of one translation; appendString builds a new
   * String by concatenation each time, and setString replaces the text outright. The visitor
   * itself holds only the debug flag, so all output lives in the holder.
   */
  public static class StringHolder {
    private String s = "";

    public String getString() {
      return s;
    }

    public void setString(String s) {
      this.s = s;
    }

    public void appendString(String s) {
      this.s = this.s + s;
    }
  }

  
}
