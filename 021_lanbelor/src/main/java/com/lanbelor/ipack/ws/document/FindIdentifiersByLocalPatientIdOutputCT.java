package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type containing the output of findIdentifiersByLocalPatientId operation.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"result"}, name = "findIdentifiersByLocalPatientId_OutputCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema")
public class FindIdentifiersByLocalPatientIdOutputCT {

    /**
     * Find Identifier result data.
     */
    @XmlElement(required = true)
    protected FindIdentifiersResultCT result;

    /**
     * Gets the value of the result property.
     *
     * @return possible object is {@link FindIdentifiersResultCT }
     */
    public FindIdentifiersResultCT getResult() {
        // Bound to the patientSchema namespace like its input. result may be null if the element
        // is absent, even though it is required.
        return this.result;
    }

    /**
     * Sets the value of the result property.
     *
     * @param value allowed object is {@link FindIdentifiersResultCT }
     */
    public void setResult(FindIdentifiersResultCT value) {
        // No validation; null is stored as given.
        this.result = value;
    }

}
