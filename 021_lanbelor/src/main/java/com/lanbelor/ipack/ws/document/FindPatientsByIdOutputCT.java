package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type containing the output of findPatientsById operation.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"result"}, name = "findPatientsById_OutputCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema")
public class FindPatientsByIdOutputCT {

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
        // Uses the same FindPatientsResultCT as the other patient searches. May be null if the
        // response lacks result.
        return this.result;
    }

    /**
     * Sets the value of the result property.
     *
     * @param value allowed object is {@link FindPatientsResultCT }
     */
    public void setResult(FindPatientsResultCT value) {
        // Stores the reference as given, including null.
        this.result = value;
    }

}
