/*
 * Maps the qualified hasMultiAccessToResponse element onto an object holding one
 * SpiritAuthorizationMultiResponse, with JAXB reading and writing the private field instead of
 * calling the accessors.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAX-WS response wrapper for the hasMultiAccessTo operation.
 */
@XmlRootElement(
    name = "hasMultiAccessToResponse",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "hasMultiAccessToResponse",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class HasMultiAccessToResponse {

    /**
     * The underscore dodges the Java keyword return, while the element itself stays named return.
     * An empty namespace keeps it unqualified inside the qualified wrapper.
     */
    @XmlElement(
        name = "return",
        namespace = "")
    private com.lanbelor.ehr.base.plugin.authorization.response.SpiritAuthorizationMultiResponse _return;

    /**
     * 
     * @return
     *     returns SpiritAuthorizationMultiResponse
     */
    public com.lanbelor.ehr.base.plugin.authorization.response.SpiritAuthorizationMultiResponse getReturn() {
        // Returns null until set or unmarshalled.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(com.lanbelor.ehr.base.plugin.authorization.response.SpiritAuthorizationMultiResponse _return) {
        this._return = _return;
    }

}
