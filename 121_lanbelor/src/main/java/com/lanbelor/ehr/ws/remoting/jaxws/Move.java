/*
 * JAXB binding for the move root element, carrying one XdsSrcSubmitReq. The matching
 * XdsSrcSubmitRsp comes back in moveResponse.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "move", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "move", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class Move {
    /**
     * Bound as the unqualified child arg0. Because JAXB uses FIELD access, renaming this field
     * leaves the XML unchanged, but editing the annotation name changes the element on the wire.
     */
    @XmlElement(name = "arg0", namespace = "")
    private XdsSrcSubmitReq arg0;

    public XdsSrcSubmitReq getArg0() {
        return arg0;
    }

    public void setArg0(XdsSrcSubmitReq arg0) {
        this.arg0 = arg0;
    }
}
