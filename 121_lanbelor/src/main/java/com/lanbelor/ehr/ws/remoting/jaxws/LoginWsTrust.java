/*
 * Wraps one SpiritWSTrustLoginRequest in a qualified loginWsTrust element. JAXB reads and writes
 * the private field under FIELD access, so the accessors serve Java code only.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAX-WS request wrapper for the loginWsTrust operation.
 */
@XmlRootElement(
    name = "loginWsTrust",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "loginWsTrust",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class LoginWsTrust {

    /**
     * Unqualified element arg0. Its name comes from this annotation, so renaming the field would
     * not change the XML.
     */
    @XmlElement(
        name = "arg0",
        namespace = "")
    private com.lanbelor.ehr.base.plugin.login.data.SpiritWSTrustLoginRequest arg0;

    /**
     * 
     * @return
     *     returns SpiritWSTrustLoginRequest
     */
    public com.lanbelor.ehr.base.plugin.login.data.SpiritWSTrustLoginRequest getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(com.lanbelor.ehr.base.plugin.login.data.SpiritWSTrustLoginRequest arg0) {
        // Stores the given reference without checking it for null.
        this.arg0 = arg0;
    }

}
