package bql.visitor;

import javax.xml.namespace.QName;

public interface ResourcePropertyAccess {
  /**
   * Looks up the named property in the scope path, such as "a[2]" inside a[...]; null at top level.
   */
  public Object getPropertyValue (QName propertyName, String scope);
}
