/*
 * Wraps one CdaMergeRq as the only child of a qualified mergeCDAs element. With FIELD access, JAXB
 * binds the private field, so the getter and setter leave the XML untouched.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAX-WS request wrapper for the mergeCDAs operation.
 */
@XmlRootElement(
    name = "mergeCDAs",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "mergeCDAs",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class MergeCDAs {

    /**
     * Sent as the unqualified element arg0. A null value is left out of the marshalled request.
     */
    @XmlElement(
        name = "arg0",
        namespace = "")
    private com.lanbelor.ehr.base.plugin.cda.data.CdaMergeRq arg0;

    /**
     * 
     * @return
     *     returns CdaMergeRq
     */
    public com.lanbelor.ehr.base.plugin.cda.data.CdaMergeRq getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(com.lanbelor.ehr.base.plugin.cda.data.CdaMergeRq arg0) {
        // Stores the reference unchecked.
        this.arg0 = arg0;
    }

}
