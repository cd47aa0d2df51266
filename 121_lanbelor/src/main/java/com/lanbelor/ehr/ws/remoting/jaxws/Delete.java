/*
 * Wraps the single XdsSrcDeleteRq argument of the "delete" operation so JAXB can map it to and
 * from a "delete" element in the remoting namespace.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeleteRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB bind the private field directly, so these accessors are not used during
 * marshalling.
 */
@XmlRootElement(name = "delete", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "delete", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class Delete {

    /**
     * The empty namespace keeps "arg0" unqualified inside the namespaced wrapper.
     */
    @XmlElement(name = "arg0", namespace = "")
    private XdsSrcDeleteRq arg0;

    /**
     * 
     * @return
     *     returns XdsSrcDeleteRq
     */
    public XdsSrcDeleteRq getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(XdsSrcDeleteRq arg0) {
        this.arg0 = arg0;
    }

}
