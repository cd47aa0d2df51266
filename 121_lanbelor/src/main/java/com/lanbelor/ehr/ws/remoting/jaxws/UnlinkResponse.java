/*
 * Holds the XdsSrcSubmitRsp returned for an unlink call under the root element unlinkResponse,
 * which JAXB reads from or writes to XML.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * UnlinkResponse
 *
 */

@XmlRootElement(name = "unlinkResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "unlinkResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/" )
public class UnlinkResponse
{
    /**
     * The field is named _return because return is a Java keyword, and the annotation maps it back
     * to the element return with no namespace. JAXB binds the field itself rather than the
     * accessors below.
     */
    @XmlElement(name = "return", namespace = "")
    private XdsSrcSubmitRsp _return;

    public XdsSrcSubmitRsp getReturn() { return _return; }
    public void setReturn(XdsSrcSubmitRsp _return) { this._return = _return; }
}
