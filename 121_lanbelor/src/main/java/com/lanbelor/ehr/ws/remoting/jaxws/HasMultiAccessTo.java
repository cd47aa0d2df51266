/*
 * Wraps one SpiritAuthorizationMultiRequest in a qualified hasMultiAccessTo element. JAXB binds
 * the private field directly under FIELD access, so marshalling never goes through the accessors.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAX-WS request wrapper for the hasMultiAccessTo operation.
 */
@XmlRootElement(
    name = "hasMultiAccessTo",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "hasMultiAccessTo",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class HasMultiAccessTo {

    /**
     * Sent as the unqualified element arg0, whose name is fixed by the annotation rather than the
     * Java field name. A null argument is omitted from the marshalled XML.
     */
    @XmlElement(
        name = "arg0",
        namespace = "")
    private com.lanbelor.ehr.base.plugin.authorization.request.SpiritAuthorizationMultiRequest arg0;

    /**
     * 
     * @return
     *     returns SpiritAuthorizationMultiRequest
     */
    public com.lanbelor.ehr.base.plugin.authorization.request.SpiritAuthorizationMultiRequest getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(com.lanbelor.ehr.base.plugin.authorization.request.SpiritAuthorizationMultiRequest arg0) {
        // Stores the reference as given, with no copy or check.
        this.arg0 = arg0;
    }

}
