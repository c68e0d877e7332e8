/*
 * Tree node dispatching jjtAccept to visit(ZOperator, data) and returning its result; the
 * constructors forward the id and parser to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZOperator extends TokenAwareNode {
  public ZOperator(int id) {
    super(id);
  }

  public ZOperator(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
