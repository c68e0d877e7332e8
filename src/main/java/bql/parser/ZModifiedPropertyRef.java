/*
 * Tree node whose jjtAccept routes to visit(ZModifiedPropertyRef, data) and returns its value;
 * both constructors just delegate to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZModifiedPropertyRef extends TokenAwareNode {
  public ZModifiedPropertyRef(int id) {
    super(id);
  }

  public ZModifiedPropertyRef(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
