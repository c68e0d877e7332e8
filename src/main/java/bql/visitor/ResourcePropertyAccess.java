package bql.visitor;

import javax.xml.namespace.QName;

public interface ResourcePropertyAccess {
  /**
   * Looks up the named property on the resource identified by rsrcRef.
   */
  public Object getPropertyValue (QName rsrcRef, String propertyName);
}
