/*
 * Tree node dispatching jjtAccept to visit(ZWrappedExpression, data) and returning the visitor's
 * result; both constructors forward their arguments to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZWrappedExpression extends TokenAwareNode {
  public ZWrappedExpression(int id) {
    super(id);
  }

  public ZWrappedExpression(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
