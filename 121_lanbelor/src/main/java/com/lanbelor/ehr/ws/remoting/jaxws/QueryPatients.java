/*
 * JAXB binding for the queryPatients root element, carrying one EhrPatientRq. It is answered by
 * queryPatientsResponse with an EhrPatientRsp, the same type mergePatientResponse returns.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "queryPatients", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryPatients", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class QueryPatients {
    /**
     * Unqualified child arg0, bound at field level. A null value is left out when marshalled.
     */
    @XmlElement(name = "arg0", namespace = "")
    private EhrPatientRq arg0;

    public EhrPatientRq getArg0() {
        return arg0;
    }

    public void setArg0(EhrPatientRq arg0) {
        this.arg0 = arg0;
    }
}
