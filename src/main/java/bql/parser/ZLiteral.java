/*
 * Tree node dispatching to visit(ZLiteral, data) and returning the result; the constructors pass
 * the id and parser to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZLiteral extends TokenAwareNode {
  public ZLiteral(int id) {
    super(id);
  }

  public ZLiteral(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
