/*
 * Tree node that passes itself to visit(ZFloat, data) and returns the visitor's value; its
 * constructors delegate to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZFloat extends TokenAwareNode {
  public ZFloat(int id) {
    super(id);
  }

  public ZFloat(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
