/*
 * Holds one value together with a ValType tag for its kind. The tag is fixed by the constructor,
 * while setValue replaces the value without changing the tag.
 */
package bql.visitor;

public class EvaluationResult {
  public EvaluationResult (ValType type, Object value) {
    this.type = type;
    this.val = value;
  }

  private Object val;
  private ValType type;

  public ValType getType () {
    return type;
  }

  public Object getValue () {
    return this.val;
  }

  public void setValue (Object val) {
    this.val = val;
  }

  public enum ValType {
    vt_string,
    vt_integer,
    vt_decimal,
    vt_float,
    vt_double,
    vt_date,
    vt_boolean,
    vt_dimension
  }
}
