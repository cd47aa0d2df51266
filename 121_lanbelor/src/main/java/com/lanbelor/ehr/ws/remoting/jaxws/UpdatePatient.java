/*
 * Wraps a single EhrPatientRq as the only child of the root element updatePatient in the service
 * namespace, so JAXB can carry a patient request in and out of XML.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * UpdatePatient
 *
 */


@XmlRootElement(name = "updatePatient", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updatePatient", namespace = "http://remoting.ws.ehr.lanbelor.com/" )
public class UpdatePatient {

    /**
     * Element arg0 has an empty namespace, so it is unqualified. Under FIELD access JAXB binds
     * this field directly, and when it is null no arg0 element is written.
     */
    @XmlElement(name = "arg0", namespace = "")
    private EhrPatientRq arg0;

    public EhrPatientRq getArg0() { return arg0; }
    public void setArg0(EhrPatientRq arg0) { this.arg0 = arg0; }
}
