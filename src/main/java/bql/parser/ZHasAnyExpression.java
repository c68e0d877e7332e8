/*
 * Tree node whose jjtAccept calls the visit(ZHasAnyExpression, data) overload and returns its
 * result; the constructors only forward to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZHasAnyExpression extends TokenAwareNode {
  public ZHasAnyExpression(int id) {
    super(id);
  }

  public ZHasAnyExpression(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
