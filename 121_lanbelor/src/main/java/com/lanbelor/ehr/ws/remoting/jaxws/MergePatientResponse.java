/*
 * JAXB binding for the mergePatientResponse root element. It holds the EhrPatientRsp returned for
 * a mergePatient request, in the same remoting namespace.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "mergePatientResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mergePatientResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class MergePatientResponse {
    /**
     * Java cannot name a field return, so the field is _return while the XML child stays the
     * unqualified element return.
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
