/*
 * Tree node whose jjtAccept routes to visit(ZAndExpression, data) and returns its result; the
 * constructors pass the id and parser to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZAndExpression extends TokenAwareNode {
  public ZAndExpression(int id) {
    super(id);
  }

  public ZAndExpression(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
