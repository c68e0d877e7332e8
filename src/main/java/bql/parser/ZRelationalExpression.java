/*
 * Tree node whose jjtAccept calls visit(ZRelationalExpression, data) and returns its result; the
 * constructors only delegate to TokenAwareNode with their arguments.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZRelationalExpression extends TokenAwareNode {
  public ZRelationalExpression(int id) {
    super(id);
  }

  public ZRelationalExpression(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
