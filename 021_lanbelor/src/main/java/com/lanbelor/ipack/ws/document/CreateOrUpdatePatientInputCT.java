package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for createOrUpdatePatient_InputCT complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createOrUpdatePatient_InputCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", propOrder = {
        "sessionId",
        "patient",
        "patientClass"
})
public class CreateOrUpdatePatientInputCT {

    // This type is in the patient schema namespace, and all three elements are required in
    // propOrder order. It has the same shape as CreatePatientInputCT but is a distinct XML type,
    // so the two cannot be swapped.
    @XmlElement(required = true)
    protected String sessionId;
    @XmlElement(required = true)
    protected PatientCT patient;
    // Written as the PatientClass constant name.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected PatientClass patientClass;

    /**
     * Gets the value of the sessionId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Sets the value of the sessionId property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSessionId(String value) {
        this.sessionId = value;
    }

    /**
     * Gets the value of the patient property.
     *
     * @return possible object is
     * {@link PatientCT }
     */
    public PatientCT getPatient() {
        return patient;
    }

    /**
     * Sets the value of the patient property.
     *
     * @param value allowed object is
     *              {@link PatientCT }
     */
    public void setPatient(PatientCT value) {
        this.patient = value;
    }

    /**
     * Gets the value of the patientClass property.
     *
     * @return possible object is
     * {@link PatientClass }
     */
    public PatientClass getPatientClass() {
        return patientClass;
    }

    /**
     * Sets the value of the patientClass property.
     *
     * @param value allowed object is
     *              {@link PatientClass }
     */
    public void setPatientClass(PatientClass value) {
        this.patientClass = value;
    }

}
