/*
 * Tree node whose jjtAccept calls visit(ZLikeExpression, data) and returns that value; its
 * constructors forward their arguments unchanged to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZLikeExpression extends TokenAwareNode {
  public ZLikeExpression(int id) {
    super(id);
  }

  public ZLikeExpression(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
