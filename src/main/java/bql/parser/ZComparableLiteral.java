/*
 * Tree node that hands itself and data to visit(ZComparableLiteral, data) and returns that result;
 * its constructors only call TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZComparableLiteral extends TokenAwareNode {
  public ZComparableLiteral(int id) {
    super(id);
  }

  public ZComparableLiteral(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
