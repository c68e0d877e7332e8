/*
 * Tree node whose jjtAccept calls visit(ZContainsExpression, data) and returns its result; the
 * constructors forward the id and parser to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZContainsExpression extends TokenAwareNode {
  public ZContainsExpression(int id) {
    super(id);
  }

  public ZContainsExpression(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
