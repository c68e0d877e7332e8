/*
 * Tree node dispatching jjtAccept to visit(ZHasExpression, data) and returning that value; both
 * constructors pass their arguments to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZHasExpression extends TokenAwareNode {
  public ZHasExpression(int id) {
    super(id);
  }

  public ZHasExpression(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
