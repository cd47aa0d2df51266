/*
 * JAXB request body for merging two patients, holding a session id, a target patient and a source
 * patient in that element order. The XML layer reads and writes the fields directly, so the
 * setters are for Java callers.
 */
package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mergePatients_InputCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", propOrder = {
    "sessionId",
    "targetPatient",
    "sourcePatient"
})
public class MergePatientsInputCT {

    // required = true marks each element as mandatory in the generated schema. Without schema
    // validation, an absent element just leaves its field null, so readers should check.
    @XmlElement(required = true)
    protected String sessionId;
    @XmlElement(required = true)
    protected PatientCT targetPatient;
    @XmlElement(required = true)
    protected PatientCT sourcePatient;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String value) {
        this.sessionId = value;
    }

    public PatientCT getTargetPatient() {
        return targetPatient;
    }

    public void setTargetPatient(PatientCT value) {
        this.targetPatient = value;
    }

    public PatientCT getSourcePatient() {
        return sourcePatient;
    }

    public void setSourcePatient(PatientCT value) {
        this.sourcePatient = value;
    }

}
