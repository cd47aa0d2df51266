/*
 * Wraps one XdsSrcLinkRq in a qualified link element. JAXB reads and writes the private field
 * under FIELD access, so the accessors serve only Java callers.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAX-WS request wrapper for the link operation.
 */
@XmlRootElement(
    name = "link",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "link",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class Link {

    /**
     * Unqualified element arg0, named by this annotation rather than by the field, so renaming the
     * field keeps the XML the same.
     */
    @XmlElement(
        name = "arg0",
        namespace = "")
    private com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcLinkRq arg0;

    /**
     * 
     * @return
     *     returns XdsSrcLinkRq
     */
    public com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcLinkRq getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcLinkRq arg0) {
        // Stores the reference unchecked.
        this.arg0 = arg0;
    }

}
