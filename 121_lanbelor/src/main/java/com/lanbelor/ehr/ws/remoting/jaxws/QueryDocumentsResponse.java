/*
 * JAXB binding for the queryDocumentsResponse root element, holding the EhrXdsQRsp result of a
 * queryDocuments request in the remoting namespace.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "queryDocumentsResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryDocumentsResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class QueryDocumentsResponse {
    /**
     * Unqualified child return, set directly by JAXB. A response whose XML lacks this element
     * leaves the field null, and getReturn then returns null too.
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
