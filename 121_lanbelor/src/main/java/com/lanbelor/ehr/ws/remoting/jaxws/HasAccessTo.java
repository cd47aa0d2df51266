/*
 * Wraps one SpiritAuthorizationRequest in a qualified XML element named hasAccessTo. Under FIELD
 * access, JAXB fills and reads the private field itself, so the accessors play no part in the XML
 * mapping.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAX-WS request wrapper for the hasAccessTo operation.
 */
@XmlRootElement(
    name = "hasAccessTo",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "hasAccessTo",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class HasAccessTo {

    /**
     * The parameter travels as an unqualified element with the positional name arg0. Renaming the
     * field alone leaves the XML unchanged, because the annotation fixes the element name.
     */
    @XmlElement(
        name = "arg0",
        namespace = "")
    private com.lanbelor.ehr.base.plugin.authorization.request.SpiritAuthorizationRequest arg0;

    /**
     * 
     * @return
     *     returns SpiritAuthorizationRequest
     */
    public com.lanbelor.ehr.base.plugin.authorization.request.SpiritAuthorizationRequest getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(com.lanbelor.ehr.base.plugin.authorization.request.SpiritAuthorizationRequest arg0) {
        this.arg0 = arg0;
    }

}
