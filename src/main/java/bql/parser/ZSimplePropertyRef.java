/*
 * Tree node that routes jjtAccept to visit(ZSimplePropertyRef, data) and returns that value; both
 * constructors forward unchanged to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZSimplePropertyRef extends TokenAwareNode {
  public ZSimplePropertyRef(int id) {
    super(id);
  }

  public ZSimplePropertyRef(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
