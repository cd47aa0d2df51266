/*
 * Wraps one TrsClientInvalidateContactRq as the single child of a qualified invalidateContact
 * element. With FIELD access, JAXB works on the private field, so the getter and setter do not
 * affect the XML.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAX-WS request wrapper for the invalidateContact operation.
 */
@XmlRootElement(
    name = "invalidateContact",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "invalidateContact",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class InvalidateContact {

    /**
     * Travels as the unqualified element arg0. A null request is left out of the marshalled
     * element rather than written empty.
     */
    @XmlElement(
        name = "arg0",
        namespace = "")
    private com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientInvalidateContactRq arg0;

    /**
     * 
     * @return
     *     returns TrsClientInvalidateContactRq
     */
    public com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientInvalidateContactRq getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientInvalidateContactRq arg0) {
        // Stores the given reference unchecked.
        this.arg0 = arg0;
    }

}
