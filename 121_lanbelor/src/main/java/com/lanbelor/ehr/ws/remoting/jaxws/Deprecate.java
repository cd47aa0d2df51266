/*
 * Wraps an XdsSrcDeprecateRq as the only argument of the "deprecate" operation and maps it to a
 * "deprecate" element in the remoting namespace.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeprecateRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access binds the private field itself, so logic added to the accessors would not run while
 * JAXB reads or writes XML.
 */
@XmlRootElement(name = "deprecate", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deprecate", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class Deprecate {

    /**
     * The first argument becomes the unqualified "arg0" child.
     */
    @XmlElement(name = "arg0", namespace = "")
    private XdsSrcDeprecateRq arg0;

    /**
     * 
     * @return
     *     returns XdsSrcDeprecateRq
     */
    public XdsSrcDeprecateRq getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(XdsSrcDeprecateRq arg0) {
        this.arg0 = arg0;
    }

}
