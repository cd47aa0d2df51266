/*
 * Wraps a TrsClientGetLastActiveContactRq as the single argument of "getLastActiveContact" and
 * maps it to an "arg0" child of a "getLastActiveContact" element in the remoting namespace.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientGetLastActiveContactRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access JAXB reads and writes the private field itself, so the accessors below are
 * only for Java callers.
 */
@XmlRootElement(name = "getLastActiveContact", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getLastActiveContact", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class GetLastActiveContact {

    /**
     * The empty namespace makes "arg0" unqualified, and renaming it would stop incoming requests
     * from filling the field.
     */
    @XmlElement(name = "arg0", namespace = "")
    private TrsClientGetLastActiveContactRq arg0;

    /**
     * 
     * @return
     *     returns TrsClientGetLastActiveContactRq
     */
    public TrsClientGetLastActiveContactRq getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(TrsClientGetLastActiveContactRq arg0) {
        this.arg0 = arg0;
    }

}
