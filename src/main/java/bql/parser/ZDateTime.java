/*
 * Tree node that sends itself to visit(ZDateTime, data) and returns the visitor's result; its
 * constructors forward to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZDateTime extends TokenAwareNode {
  public ZDateTime(int id) {
    super(id);
  }

  public ZDateTime(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
