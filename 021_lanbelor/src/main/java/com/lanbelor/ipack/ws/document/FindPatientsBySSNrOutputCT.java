package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type containing the output of findPatientsBySSNr operation.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"result"}, name = "findPatientsBySSNr_OutputCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema")
public class FindPatientsBySSNrOutputCT {

    /**
     * Patient result data.
     */
    @XmlElement(required = true)
    protected FindPatientsResultCT result;

    /**
     * Gets the value of the result property.
     *
     * @return possible object is {@link FindPatientsResultCT }
     */
    public FindPatientsResultCT getResult() {
        // Same result type as findPatients and findPatientsById. It is null when the response has
        // no result element.
        return this.result;
    }

    /**
     * Sets the value of the result property.
     *
     * @param value allowed object is {@link FindPatientsResultCT }
     */
    public void setResult(FindPatientsResultCT value) {
        // Stores the reference without copying, and null is accepted.
        this.result = value;
    }

}
