package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type containing the input of FindPatientsById operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"sessionId", "patientId"}, name = "findPatientsById_InputCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema")
public class FindPatientsByIdInputCT {

    /**
     * Session id.
     */
    @XmlElement(required = true)
    protected String sessionId;

    /**
     * Id of a patient.
     */
    @XmlElement(required = true)
    protected PatientIdCT patientId;

    /**
     * Gets the value of the sessionId property.
     *
     * @return possible object is {@link String }
     */
    public String getSessionId() {
        // Both elements are required only in the schema, and JAXB leaves a missing one null.
        return this.sessionId;
    }

    /**
     * Sets the value of the sessionId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setSessionId(String value) {
        this.sessionId = value;
    }

    /**
     * Gets the value of the patientId property.
     *
     * @return possible object is {@link PatientIdCT }
     */
    public PatientIdCT getPatientId() {
        // Returns the stored PatientIdCT, so changes to it alter the request that gets marshalled.
        return this.patientId;
    }

    /**
     * Sets the value of the patientId property.
     *
     * @param value allowed object is {@link PatientIdCT }
     */
    public void setPatientId(PatientIdCT value) {
        // propOrder writes sessionId first, then patientId. Keep it in step with the field names.
        this.patientId = value;
    }

}
