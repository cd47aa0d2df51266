/*
 * Carries the EhrPatientRq argument of the "deletePatient" operation as one child element, so JAXB
 * can read and write the body of that call.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB uses the root element name to select this class when it unmarshals a "deletePatient"
 * element.
 */
@XmlRootElement(name = "deletePatient", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deletePatient", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class DeletePatient {

    /**
     * Renaming this element or giving it a namespace would leave the field null when messages come
     * in.
     */
    @XmlElement(name = "arg0", namespace = "")
    private EhrPatientRq arg0;

    /**
     * 
     * @return
     *     returns EhrPatientRq
     */
    public EhrPatientRq getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(EhrPatientRq arg0) {
        this.arg0 = arg0;
    }

}
