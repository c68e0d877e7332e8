/*
 * Tree node dispatching to visit(ZDouble, data) and returning its result; the constructors forward
 * the id and parser to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZDouble extends TokenAwareNode {
  public ZDouble(int id) {
    super(id);
  }

  public ZDouble(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
