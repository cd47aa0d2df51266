/*
 * JAXB binding for the mergePatient root element in the remoting namespace. It carries one
 * EhrMergePatientRq payload, and the reply comes back as mergePatientResponse.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Merge patient remote request.
 */
@XmlRootElement(name = "mergePatient", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mergePatient", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class MergePatient {
    /**
     * JAXB reads and writes this field directly under FIELD access, as the unqualified child arg0.
     * It stays null if the XML has no arg0 element.
     */
    @XmlElement(name = "arg0", namespace = "")
    private EhrMergePatientRq arg0;

    public EhrMergePatientRq getArg0() {
        return arg0;
    }

    public void setArg0(EhrMergePatientRq arg0) {
        this.arg0 = arg0;
    }
}
