/*
 * Tree node whose jjtAccept routes to visit(ZDateRangeExpression, data) and returns its result;
 * the constructors only forward to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZDateRangeExpression extends TokenAwareNode {
  public ZDateRangeExpression(int id) {
    super(id);
  }

  public ZDateRangeExpression(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
