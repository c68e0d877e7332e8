/*
 * Tree node whose jjtAccept calls the visitor's visit(ZBeginComplexProperty, data) overload; both
 * constructors forward unchanged to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZBeginComplexProperty extends TokenAwareNode {
  public ZBeginComplexProperty(int id) {
    super(id);
  }

  public ZBeginComplexProperty(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
