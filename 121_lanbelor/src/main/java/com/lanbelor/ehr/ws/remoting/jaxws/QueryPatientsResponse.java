/*
 * JAXB binding for the queryPatientsResponse root element in the remoting namespace, holding the
 * EhrPatientRsp result of a queryPatients request.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "queryPatientsResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryPatientsResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class QueryPatientsResponse {
    /**
     * Unqualified child return. The Java name takes an underscore because return is reserved,
     * while the annotation keeps the XML name.
     */
    @XmlElement(name = "return", namespace = "")
    private EhrPatientRsp _return;

    public EhrPatientRsp getReturn() {
        return _return;
    }

    public void setReturn(EhrPatientRsp rsp) {
        _return = rsp;
    }
}
