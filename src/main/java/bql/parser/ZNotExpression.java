/*
 * Tree node that sends itself to visit(ZNotExpression, data) and returns the visitor's result; the
 * constructors forward to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZNotExpression extends TokenAwareNode {
  public ZNotExpression(int id) {
    super(id);
  }

  public ZNotExpression(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
