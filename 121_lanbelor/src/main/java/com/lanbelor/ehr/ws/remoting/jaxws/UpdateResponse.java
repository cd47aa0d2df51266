/*
 * Holds the XdsSrcSubmitRsp for an update call under the root element updateResponse in the
 * service namespace. The same response type also appears in unlinkResponse.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * UpdateResponse
 *
 */

@XmlRootElement(name = "updateResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/" )
public class UpdateResponse
{
    /**
     * The field is named _return because return is reserved in Java, and the annotation maps it to
     * the unqualified element return. With FIELD access JAXB reads and writes the field itself.
     */
    @XmlElement(name = "return", namespace = "")
    private XdsSrcSubmitRsp _return;

    public XdsSrcSubmitRsp getReturn() { return _return; }
    public void setReturn(XdsSrcSubmitRsp _return) { this._return = _return; }
}
