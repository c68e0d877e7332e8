/*
 * Tree node dispatching jjtAccept to visit(ZContainsIgnoreCaseExpression, data) and returning that
 * value; both constructors pass their arguments straight to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZContainsIgnoreCaseExpression extends TokenAwareNode {
  public ZContainsIgnoreCaseExpression(int id) {
    super(id);
  }

  public ZContainsIgnoreCaseExpression(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
