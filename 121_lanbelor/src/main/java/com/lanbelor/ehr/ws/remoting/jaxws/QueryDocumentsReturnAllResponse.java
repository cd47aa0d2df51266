/*
 * JAXB binding for the queryDocumentsReturnAllResponse root element, holding the EhrXdsQRsp result
 * of a queryDocumentsReturnAll request.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "queryDocumentsReturnAllResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryDocumentsReturnAllResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class QueryDocumentsReturnAllResponse {
    /**
     * Unqualified child return. setReturn and getReturn are plain accessors for Java callers,
     * while JAXB marshals this field directly under FIELD access, so any logic added to the
     * accessors is skipped during marshalling.
     */
    @XmlElement(name = "return", namespace = "")
    private EhrXdsQRsp _return;

    public EhrXdsQRsp getReturn() {
        return _return;
    }

    public void setReturn(EhrXdsQRsp rsp) {
        _return = rsp;
    }
}
