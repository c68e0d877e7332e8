/*
 * Tree node whose jjtAccept calls visit(ZString, data) and returns its result; the constructors
 * delegate to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZString extends TokenAwareNode {
  public ZString(int id) {
    super(id);
  }

  public ZString(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
