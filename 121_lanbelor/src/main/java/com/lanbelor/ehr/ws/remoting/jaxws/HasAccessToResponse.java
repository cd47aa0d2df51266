/*
 * Carries one SpiritAuthorizationResponse as the sole child of a qualified hasAccessToResponse
 * element, bound by JAXB through the private field rather than the getter and setter.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAX-WS response wrapper for the hasAccessTo operation.
 */
@XmlRootElement(
    name = "hasAccessToResponse",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "hasAccessToResponse",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class HasAccessToResponse {

    /**
     * Because return is reserved in Java, the field is called _return. The explicit name keeps the
     * XML child called return, and the empty namespace leaves it unqualified.
     */
    @XmlElement(
        name = "return",
        namespace = "")
    private com.lanbelor.ehr.base.plugin.authorization.response.SpiritAuthorizationResponse _return;

    /**
     * 
     * @return
     *     returns SpiritAuthorizationResponse
     */
    public com.lanbelor.ehr.base.plugin.authorization.response.SpiritAuthorizationResponse getReturn() {
        // Null if the response held no return element.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(com.lanbelor.ehr.base.plugin.authorization.response.SpiritAuthorizationResponse _return) {
        this._return = _return;
    }

}
