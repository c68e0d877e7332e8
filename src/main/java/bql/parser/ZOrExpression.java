/*
 * Tree node whose jjtAccept routes to visit(ZOrExpression, data) and returns its result; both
 * constructors delegate unchanged to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZOrExpression extends TokenAwareNode {
  public ZOrExpression(int id) {
    super(id);
  }

  public ZOrExpression(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
