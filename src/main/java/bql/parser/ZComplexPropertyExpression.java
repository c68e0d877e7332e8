/*
 * Tree node that routes jjtAccept to the visitor's visit(ZComplexPropertyExpression, data)
 * overload; both constructors simply delegate to TokenAwareNode with the given arguments.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZComplexPropertyExpression extends TokenAwareNode {
  public ZComplexPropertyExpression(int id) {
    super(id);
  }

  public ZComplexPropertyExpression(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
