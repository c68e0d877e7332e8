/*
 * Tree node dispatching to the visit(ZRelationOperator, data) overload and returning its value;
 * both constructors forward the id and parser to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZRelationOperator extends TokenAwareNode {
  public ZRelationOperator(int id) {
    super(id);
  }

  public ZRelationOperator(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
