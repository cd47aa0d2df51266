/*
 * JAXB binding for the queryDocHistoryResponse root element, holding the EhrXdsQRsp result. The
 * document, folder, patient content and pharmacy query responses use the same result type.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "queryDocHistoryResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryDocHistoryResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class QueryDocHistoryResponse {
    /**
     * The fully qualified type names the same class as the import. Under FIELD access JAXB writes
     * it as the unqualified child return.
     */
    @XmlElement(name = "return", namespace = "")
    private com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp _return;

    public EhrXdsQRsp getReturn() {
        return _return;
    }

    public void setReturn(EhrXdsQRsp rsp) {
        _return = rsp;
    }
}
