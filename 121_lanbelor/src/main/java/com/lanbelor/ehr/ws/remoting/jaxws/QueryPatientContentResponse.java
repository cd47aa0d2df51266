/*
 * JAXB binding for the queryPatientContentResponse root element, holding the EhrXdsQRsp result of
 * a queryPatientContent request in the remoting namespace.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "queryPatientContentResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryPatientContentResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class QueryPatientContentResponse {
    /**
     * Unqualified child return, named _return in Java because return is a keyword. JAXB reads and
     * writes it without going through the accessors.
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
