/*
 * Tree node that passes itself to visit(ZPropertyFunction, data) and returns the visitor's value;
 * its constructors simply forward to TokenAwareNode.
 */
package bql.parser;

import bql.parser.extension.TokenAwareNode;

public class ZPropertyFunction extends TokenAwareNode {
  public ZPropertyFunction(int id) {
    super(id);
  }

  public ZPropertyFunction(BqlParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(BqlParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
