/*
 * Tree node whose jjtAccept calls the visit(ZNullExpression, data) overload and returns that
 * value; both constructors only call TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZNullExpression extends TokenAwareNode {
  public ZNullExpression(int id) {
    super(id);
  }

  public ZNullExpression(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
