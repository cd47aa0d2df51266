/*
 * Wraps a SchemeSetRq as the only argument of "getSchemeSet", and JAXB maps it to the "arg0" child
 * of a "getSchemeSet" element in the remoting namespace.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access binds the private field itself, so the accessors play no part in marshalling.
 */
@XmlRootElement(name = "getSchemeSet", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSchemeSet", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class GetSchemeSet {

    /**
     * The element is unqualified, and it is omitted when the field is null.
     */
    @XmlElement(name = "arg0", namespace = "")
    private SchemeSetRq arg0;

    /**
     * 
     * @return
     *     returns SchemeSetRq
     */
    public SchemeSetRq getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(SchemeSetRq arg0) {
        this.arg0 = arg0;
    }

}
