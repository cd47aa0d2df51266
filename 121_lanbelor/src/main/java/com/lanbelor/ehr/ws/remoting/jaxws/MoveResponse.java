/*
 * JAXB binding for the moveResponse root element in the remoting namespace, holding the
 * XdsSrcSubmitRsp produced for a move request.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "moveResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "moveResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class MoveResponse {
    /**
     * Maps to the unqualified child return. The underscore only avoids the Java keyword, and JAXB
     * reads this field directly rather than through the getter.
     */
    @XmlElement(name = "return", namespace = "")
    private XdsSrcSubmitRsp _return;

    public XdsSrcSubmitRsp getReturn() {
        return _return;
    }

    public void setReturn(XdsSrcSubmitRsp rsp) {
        _return = rsp;
    }
}
