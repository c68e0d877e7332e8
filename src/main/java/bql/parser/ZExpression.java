/*
 * Tree node whose jjtAccept routes to visit(ZExpression, data) and returns its result; both
 * constructors forward unchanged to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZExpression extends TokenAwareNode {
  public ZExpression(int id) {
    super(id);
  }

  public ZExpression(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
