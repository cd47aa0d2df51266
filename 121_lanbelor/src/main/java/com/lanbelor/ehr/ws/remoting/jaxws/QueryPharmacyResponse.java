/*
 * JAXB binding for the queryPharmacyResponse root element, holding the EhrXdsQRsp result of a
 * queryPharmacy request in the remoting namespace.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "queryPharmacyResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryPharmacyResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class QueryPharmacyResponse {
    /**
     * The fully qualified type is the same class as the import. The field is written as the
     * unqualified child return, directly and not through getReturn.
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
