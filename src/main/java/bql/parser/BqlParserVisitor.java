/*
 * Double-dispatch contract for walking the syntax tree. Each node's jjtAccept calls
 * visitor.visit(this, data), and Java picks the overload from the node's compile-time type, so one
 * implementation handles each node kind in its own method. The data argument carries caller state
 * down the walk, and the returned Object carries results back up. A new node class needs a new
 * overload here, and every implementing visitor must then supply it.
 */
package bql.parser;

public interface BqlParserVisitor
{
  /**
   * Broadest overload; it is chosen when the compile-time type is SimpleNode rather than one of
   * the specific Z classes below.
   */
  public Object visit(SimpleNode node, Object data);
  public Object visit(ZExpression node, Object data);
  public Object visit(ZOrExpression node, Object data);
  public Object visit(ZAndExpression node, Object data);
  public Object visit(ZNotExpression node, Object data);
  public Object visit(ZRelationalExpression node, Object data);
  public Object visit(ZCompareExpression node, Object data);
  public Object visit(ZDateRangeExpression node, Object data);
  public Object visit(ZWrappedExpression node, Object data);
  public Object visit(ZNullExpression node, Object data);
  public Object visit(ZLikeExpression node, Object data);
  public Object visit(ZContainsExpression node, Object data);
  public Object visit(ZContainsIgnoreCaseExpression node, Object data);
  public Object visit(ZBeginComplexProperty node, Object data);
  public Object visit(ZComplexPropertyExpression node, Object data);
  public Object visit(ZInExpression node, Object data);
  public Object visit(ZHasExpression node, Object data);
  public Object visit(ZHasAnyExpression node, Object data);
  public Object visit(ZPropertyReference node, Object data);
  public Object visit(ZSimplePropertyRef node, Object data);
  public Object visit(ZModifiedPropertyRef node, Object data);
  public Object visit(ZPropertyFunction node, Object data);
  public Object visit(ZEqualityOperator node, Object data);
  public Object visit(ZRelationOperator node, Object data);
  public Object visit(ZOperator node, Object data);
  public Object visit(ZLiteral node, Object data);
  public Object visit(ZComparableLiteral node, Object data);
  public Object visit(ZDateTime node, Object data);
  public Object visit(ZFloat node, Object data);
  public Object visit(ZDouble node, Object data);
  public Object visit(ZDecimal node, Object data);
  public Object visit(ZInteger node, Object data);
  public Object visit(ZString node, Object data);
}
