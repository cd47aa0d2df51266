/*
 * Wraps a single XdsSrcUnlinkRq as the only child of the root element unlink in the service
 * namespace, so JAXB can marshal or unmarshal the payload of that call.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUnlinkRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Unlink
 *
 */

@XmlRootElement(name = "unlink", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "unlink", namespace = "http://remoting.ws.ehr.lanbelor.com/" )
public class Unlink
{
    /**
     * Element arg0 has an empty namespace, so it is unqualified even though the root is qualified.
     * FIELD access makes JAXB bind this field directly, and a null value leaves the element out.
     */
    @XmlElement(name = "arg0", namespace = "")
    private XdsSrcUnlinkRq arg0;

    public XdsSrcUnlinkRq getArg0() { return arg0; }
    public void setArg0(XdsSrcUnlinkRq arg0) { this.arg0 = arg0; }
}
