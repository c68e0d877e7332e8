/*
 * Tree node whose jjtAccept selects visit(ZPropertyReference, data) and returns that result; the
 * constructors pass their arguments straight to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZPropertyReference extends TokenAwareNode {
  public ZPropertyReference(int id) {
    super(id);
  }

  public ZPropertyReference(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
