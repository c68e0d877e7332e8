/*
 * Tree node whose jjtAccept routes to visit(ZInExpression, data) and returns its result; the
 * constructors forward the id and parser to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZInExpression extends TokenAwareNode {
  public ZInExpression(int id) {
    super(id);
  }

  public ZInExpression(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
