/*
 * Wraps one IdentityAssertionLoginRequest as the single child of a qualified
 * loginIdentityAssertion element. JAXB fills and reads the private field itself under FIELD
 * access, so the accessors do not shape the XML.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAX-WS request wrapper for the loginIdentityAssertion operation.
 */
@XmlRootElement(
    name = "loginIdentityAssertion",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "loginIdentityAssertion",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class LoginIdentityAssertion {

    /**
     * Sent as the unqualified element arg0. A null request is omitted from the marshalled element
     * instead of appearing empty.
     */
    @XmlElement(
        name = "arg0",
        namespace = "")
    private com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest arg0;

    /**
     * 
     * @return
     *     returns IdentityAssertionLoginRequest
     */
    public com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest arg0) {
        // Stores the reference unchecked, replacing any earlier one.
        this.arg0 = arg0;
    }

}
