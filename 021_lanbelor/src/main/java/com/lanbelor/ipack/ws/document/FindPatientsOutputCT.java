package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type containing the output of findPatients operation.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"result"}, name = "findPatients_OutputCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema")
public class FindPatientsOutputCT {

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
        // May be null if the response omitted result. The patients list inside it is created
        // lazily.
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
