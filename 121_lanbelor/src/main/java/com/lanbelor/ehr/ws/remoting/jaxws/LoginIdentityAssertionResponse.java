/*
 * Maps a qualified loginIdentityAssertionResponse element onto an object holding one
 * SpiritUserResponse, the same payload type as in GetUserForUidResponse. JAXB binds the private
 * field directly.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAX-WS response wrapper for the loginIdentityAssertion operation.
 */
@XmlRootElement(
    name = "loginIdentityAssertionResponse",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "loginIdentityAssertionResponse",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class LoginIdentityAssertionResponse {

    /**
     * Because return is a Java keyword, the field is _return. The annotation keeps the element
     * name return, and the empty namespace makes it unqualified.
     */
    @XmlElement(
        name = "return",
        namespace = "")
    private com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse _return;

    /**
     * 
     * @return
     *     returns SpiritUserResponse
     */
    public com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse getReturn() {
        // Null if the reply had no return element.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse _return) {
        this._return = _return;
    }

}
