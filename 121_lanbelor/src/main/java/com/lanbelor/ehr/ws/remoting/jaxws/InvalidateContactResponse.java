/*
 * Maps a qualified invalidateContactResponse element onto an object holding one
 * TrsClientInvalidateContactRsp. JAXB binds the private field directly, bypassing the accessors.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAX-WS response wrapper for the invalidateContact operation.
 */
@XmlRootElement(
    name = "invalidateContactResponse",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "invalidateContactResponse",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class InvalidateContactResponse {

    /**
     * The underscore avoids the reserved word return, while the annotation keeps the element name
     * return. Its empty namespace makes it unqualified inside the qualified wrapper.
     */
    @XmlElement(
        name = "return",
        namespace = "")
    private com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientInvalidateContactRsp _return;

    /**
     * 
     * @return
     *     returns TrsClientInvalidateContactRsp
     */
    public com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientInvalidateContactRsp getReturn() {
        // Null if the reply carried no return element.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientInvalidateContactRsp _return) {
        this._return = _return;
    }

}
