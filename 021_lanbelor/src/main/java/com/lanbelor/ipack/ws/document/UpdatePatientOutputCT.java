package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper for updating a patient. Its type name sits in the patient schema namespace,
 * which differs from this package's default namespace, so the explicit namespace must stay.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updatePatient_OutputCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", propOrder = {
        "result"
})
public class UpdatePatientOutputCT {

    // required = true shapes the schema only. A null result is simply left out when marshalled.
    @XmlElement(required = true)
    protected UpdatePatientResultCT result;

    /**
     * Gets the value of the result property.
     * 
     * @return possible object is {@link UpdatePatientResultCT }
     * 
     */
    public UpdatePatientResultCT getResult() {
        return result;
    }

    /**
     * Sets the value of the result property.
     * 
     * @param value allowed object is {@link UpdatePatientResultCT }
     * 
     */
    public void setResult(UpdatePatientResultCT value) {
        this.result = value;
    }

}
