/*
 * JAXB binding for the queryDocumentsByUidResponse root element, holding the EhrXdsQRsp answer to
 * a queryDocumentsByUid request.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "queryDocumentsByUidResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryDocumentsByUidResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class QueryDocumentsByUidResponse {
    /**
     * Written as the unqualified child return. The Java name carries an underscore because return
     * is a keyword, and JAXB reads the field itself under FIELD access.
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
