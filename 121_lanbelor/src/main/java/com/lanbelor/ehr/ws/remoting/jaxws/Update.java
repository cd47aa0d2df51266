/*
 * Wraps a single XdsSrcUpdateRq as the only child of the root element update in the service
 * namespace, for JAXB to convert between that XML and this object.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUpdateRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Update
 *
 */

@XmlRootElement(name = "update", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "update", namespace = "http://remoting.ws.ehr.lanbelor.com/" )
public class Update
{
    /**
     * Element arg0 is unqualified because its namespace is empty. JAXB reads and writes the field
     * directly under FIELD access, so the accessors below add no mapping logic.
     */
    @XmlElement(name = "arg0", namespace = "")
    private XdsSrcUpdateRq arg0;

    public XdsSrcUpdateRq getArg0() { return arg0; }
    public void setArg0(XdsSrcUpdateRq arg0) { this.arg0 = arg0; }
}
