/*
 * Tree node whose jjtAccept calls visit(ZDecimal, data) and returns that result; both constructors
 * delegate directly to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZDecimal extends TokenAwareNode {
  public ZDecimal(int id) {
    super(id);
  }

  public ZDecimal(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
