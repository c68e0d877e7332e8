/*
 * Tree node that hands itself to visit(ZInteger, data) and returns the visitor's result; both
 * constructors delegate to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZInteger extends TokenAwareNode {
  public ZInteger(int id) {
    super(id);
  }

  public ZInteger(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
