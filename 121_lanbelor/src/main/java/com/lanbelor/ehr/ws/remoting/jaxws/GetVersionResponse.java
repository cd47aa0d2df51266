/*
 * Binds the qualified getVersionResponse element to an object whose only content is a String
 * result, read and written through the private field under FIELD access.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAX-WS response wrapper for the getVersion operation.
 */
@XmlRootElement(
  name = "getVersionResponse",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
  name = "getVersionResponse",
  namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class GetVersionResponse {

    /**
     * This unqualified child is named return, and the leading underscore only avoids the Java
     * keyword. A null value is left out when marshalling.
     */
    @XmlElement(
      name = "return",
        namespace = "")
  private java.lang.String _return;

    /**
     * 
     * @return
     *   returns String
     */
  public java.lang.String getReturn() {
    return this._return;
  }

    /**
     * 
     * @param _return
     *   the value for the _return property
     */
  public void setReturn(java.lang.String _return) {
    this._return = _return;
  }

}
