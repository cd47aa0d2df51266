package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for createOrUpdatePatient_OutputCT complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createOrUpdatePatient_OutputCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", propOrder = {
        "result"
})
public class CreateOrUpdatePatientOutputCT {

    // Required by the schema. It reuses UpdatePatientResultCT, the same result type that
    // CreatePatientOutputCT returns.
    @XmlElement(required = true)
    protected UpdatePatientResultCT result;

    /**
     * Gets the value of the result property.
     *
     * @return possible object is
     * {@link UpdatePatientResultCT }
     */
    public UpdatePatientResultCT getResult() {
        return result;
    }

    /**
     * Sets the value of the result property.
     *
     * @param value allowed object is
     *              {@link UpdatePatientResultCT }
     */
    public void setResult(UpdatePatientResultCT value) {
        this.result = value;
    }

}
