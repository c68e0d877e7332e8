/*
 * Tree node whose jjtAccept passes itself to whichever visitor overload best matches it at compile
 * time and returns that result; the constructors forward to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZMatchesExpression extends TokenAwareNode {
  public ZMatchesExpression(int id) {
    super(id);
  }

  public ZMatchesExpression(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
