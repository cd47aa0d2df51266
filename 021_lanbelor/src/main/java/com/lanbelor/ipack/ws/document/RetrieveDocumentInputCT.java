/*
 * JAXB request body for fetching one document, holding a session id, a document id and a patient
 * id, all mandatory and written in that order.
 */
package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "retrieveDocument_InputCT", propOrder = {
    "sessionId",
    "documentId",
    "patientId"
})
@XmlRootElement
public class RetrieveDocumentInputCT {

    @XmlElement(required = true)
    protected String sessionId;
    @XmlElement(required = true)
    protected DocumentIdCT documentId;
    // The patient is given as a PatientIdCT with type, namespace and oid, not as the plain
    // localPatientId string that store requests carry.
    @XmlElement(required = true)
    protected PatientIdCT patientId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String value) {
        this.sessionId = value;
    }

    public DocumentIdCT getDocumentId() {
        return documentId;
    }

    public void setDocumentId(DocumentIdCT value) {
        this.documentId = value;
    }

    public PatientIdCT getPatientId() {
        return patientId;
    }

    public void setPatientId(PatientIdCT value) {
        this.patientId = value;
    }

}
