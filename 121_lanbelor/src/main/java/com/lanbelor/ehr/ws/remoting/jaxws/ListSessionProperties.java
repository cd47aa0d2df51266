/*
 * Wraps one SessionPropRq in a qualified listSessionProperties element. Under FIELD access, JAXB
 * reads and writes the private field, so the accessors matter only to Java callers.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAX-WS request wrapper for the listSessionProperties operation.
 */
@XmlRootElement(
    name = "listSessionProperties",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "listSessionProperties",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class ListSessionProperties {

    /**
     * Unqualified element arg0, named by this annotation. A field rename alone would leave the XML
     * name as it is.
     */
    @XmlElement(
        name = "arg0",
        namespace = "")
    private com.lanbelor.ehr.base.plugin.codes.data.SessionPropRq arg0;

    /**
     * 
     * @return
     *     returns SessionPropRq
     */
    public com.lanbelor.ehr.base.plugin.codes.data.SessionPropRq getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(com.lanbelor.ehr.base.plugin.codes.data.SessionPropRq arg0) {
        // Stores the given reference as is, without a null check.
        this.arg0 = arg0;
    }

}
