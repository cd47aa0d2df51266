/*
 * Wraps one TrsClientListContactsRq as the only child of a qualified listContacts element. JAXB
 * accesses the private field directly, so the getter and setter take no part in marshalling.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAX-WS request wrapper for the listContacts operation.
 */
@XmlRootElement(
    name = "listContacts",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "listContacts",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class ListContacts {

    /**
     * Sent as the unqualified element arg0. When null, the element is left out of the marshalled
     * request.
     */
    @XmlElement(
        name = "arg0",
        namespace = "")
    private com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientListContactsRq arg0;

    /**
     * 
     * @return
     *     returns TrsClientListContactsRq
     */
    public com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientListContactsRq getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientListContactsRq arg0) {
        // Replaces any earlier request with the given reference, unchecked.
        this.arg0 = arg0;
    }

}
