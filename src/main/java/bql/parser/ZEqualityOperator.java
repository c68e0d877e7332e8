/*
 * Tree node whose jjtAccept selects the visit(ZEqualityOperator, data) overload and returns its
 * value; the constructors just call TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZEqualityOperator extends TokenAwareNode {
  public ZEqualityOperator(int id) {
    super(id);
  }

  public ZEqualityOperator(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
