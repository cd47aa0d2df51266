/*
 * Holds the XdsSrcUploadRsp for an uploadFile call as the only child of the root element
 * uploadFileResponse, which JAXB converts to and from XML in the service namespace.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUploadRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * UploadFileResponse
 *
 */

@XmlRootElement(name = "uploadFileResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "uploadFileResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/" )

public class UploadFileResponse


{
    /**
     * The field is named _return because return is a Java keyword, and the annotation maps it back
     * to the unqualified element return. JAXB binds the field, not the getReturn and setReturn
     * accessors.
     */
    @XmlElement(name = "return", namespace = "")
    private XdsSrcUploadRsp _return;

    public XdsSrcUploadRsp getReturn() { return _return; }
    public void setReturn(XdsSrcUploadRsp _return) { this._return = _return; }
}
