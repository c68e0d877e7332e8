/*
 * Tree node whose jjtAccept dispatches to visit(ZCompareExpression, data) and returns its value;
 * the constructors forward the id and parser to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZCompareExpression extends TokenAwareNode {
  public ZCompareExpression(int id) {
    super(id);
  }

  public ZCompareExpression(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
