/*
 * JAXB request body for updating a patient, holding a session id, the full PatientCT record and a
 * PatientClass code, all mandatory and written in that order.
 */
package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updatePatient_InputCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", propOrder = {
    "sessionId",
    "patient",
    "patientClass"
})
public class UpdatePatientInputCT {

    @XmlElement(required = true)
    protected String sessionId;
    @XmlElement(required = true)
    protected PatientCT patient;
    // Written as xs:string holding the constant name. The schema marks it required, but without
    // validation a missing element still leaves the field null.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected PatientClass patientClass;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String value) {
        this.sessionId = value;
    }

    public PatientCT getPatient() {
        return patient;
    }

    public void setPatient(PatientCT value) {
        this.patient = value;
    }

    public PatientClass getPatientClass() {
        return patientClass;
    }

    public void setPatientClass(PatientClass value) {
        this.patientClass = value;
    }

}
