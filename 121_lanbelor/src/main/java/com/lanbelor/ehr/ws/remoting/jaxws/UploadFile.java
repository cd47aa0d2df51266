/*
 * Wraps a single XdsSrcUploadRq as the only child of the root element uploadFile in the service
 * namespace, so JAXB can map an upload request between XML and this object.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUploadRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * UploadFile
 *
 */

@XmlRootElement(name = "uploadFile", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "uploadFile", namespace = "http://remoting.ws.ehr.lanbelor.com/" )

public class UploadFile
{
    /**
     * Element arg0 is unqualified because its namespace is empty. JAXB binds the field directly
     * under FIELD access, and a null value means the element is omitted on output.
     */
    @XmlElement(name = "arg0", namespace = "")
    private XdsSrcUploadRq arg0;

    public XdsSrcUploadRq getArg0() { return arg0; }
    public void setArg0(XdsSrcUploadRq arg0) { this.arg0 = arg0; }
}
