/*
 * Numeric ids for the kinds of syntax tree node, plus jjtNodeName, which gives each id a readable
 * name. The ids run from 0 to 31 with no gaps and index jjtNodeName directly, so the two lists
 * must keep the same order.
 */
package bql.parser;

public interface BqlParserTreeConstants {
  /**
   * The ids follow the same order as the visit overloads in BqlParserVisitor, after its SimpleNode
   * entry.
   */
  public int JJTEXPRESSION = 0;
  public int JJTOREXPRESSION = 1;
  public int JJTANDEXPRESSION = 2;
  public int JJTNOTEXPRESSION = 3;
  public int JJTRELATIONALEXPRESSION = 4;
  public int JJTCOMPAREEXPRESSION = 5;
  public int JJTDATERANGEEXPRESSION = 6;
  public int JJTWRAPPEDEXPRESSION = 7;
  public int JJTNULLEXPRESSION = 8;
  public int JJTLIKEEXPRESSION = 9;
  public int JJTCONTAINSEXPRESSION = 10;
  public int JJTCONTAINSIGNORECASEEXPRESSION = 11;
  public int JJTBEGINCOMPLEXPROPERTY = 12;
  public int JJTCOMPLEXPROPERTYEXPRESSION = 13;
  public int JJTINEXPRESSION = 14;
  public int JJTHASEXPRESSION = 15;
  public int JJTHASANYEXPRESSION = 16;
  public int JJTPROPERTYREFERENCE = 17;
  public int JJTSIMPLEPROPERTYREF = 18;
  public int JJTMODIFIEDPROPERTYREF = 19;
  public int JJTPROPERTYFUNCTION = 20;
  public int JJTEQUALITYOPERATOR = 21;
  public int JJTRELATIONOPERATOR = 22;
  public int JJTOPERATOR = 23;
  public int JJTLITERAL = 24;
  public int JJTCOMPARABLELITERAL = 25;
  public int JJTDATETIME = 26;
  public int JJTFLOAT = 27;
  public int JJTDOUBLE = 28;
  public int JJTDECIMAL = 29;
  public int JJTINTEGER = 30;
  public int JJTSTRING = 31;


  /**
   * For example, jjtNodeName[JJTSTRING] is jjtNodeName[31], which is "String"; the trailing comma
   * adds no element, so the array holds 32 names.
   */
  public String[] jjtNodeName = {
    "Expression",
    "OrExpression",
    "AndExpression",
    "NotExpression",
    "RelationalExpression",
    "CompareExpression",
    "DateRangeExpression",
    "WrappedExpression",
    "NullExpression",
    "LikeExpression",
    "ContainsExpression",
    "ContainsIgnoreCaseExpression",
    "BeginComplexProperty",
    "ComplexPropertyExpression",
    "InExpression",
    "HasExpression",
    "HasAnyExpression",
    "PropertyReference",
    "SimplePropertyRef",
    "ModifiedPropertyRef",
    "PropertyFunction",
    "EqualityOperator",
    "RelationOperator",
    "Operator",
    "Literal",
    "ComparableLiteral",
    "DateTime",
    "Float",
    "Double",
    "Decimal",
    "Integer",
    "String",
  };
}
