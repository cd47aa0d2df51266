/*
 * JAXB request body for storing a document, holding a session id, metadata, content and a local
 * patient id, all mandatory and written in that order. ReplaceDocumentInputCT carries the same
 * four elements plus oldDocumentUniqueId.
 */
package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "storeDocument_InputCT", propOrder = {
    "sessionId",
    "documentMetadata",
    "documentContent",
    "localPatientId"
})
public class StoreDocumentInputCT {

    @XmlElement(required = true)
    protected String sessionId;
    @XmlElement(required = true)
    protected DocumentStoreCT documentMetadata;
    @XmlElement(required = true)
    protected ContentCT documentContent;
    // The patient is a plain string here rather than a PatientIdCT, so no id type, namespace or
    // oid travels with it.
    @XmlElement(required = true)
    protected String localPatientId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String value) {
        this.sessionId = value;
    }

    public DocumentStoreCT getDocumentMetadata() {
        return documentMetadata;
    }

    public void setDocumentMetadata(DocumentStoreCT value) {
        this.documentMetadata = value;
    }

    public ContentCT getDocumentContent() {
        return documentContent;
    }

    public void setDocumentContent(ContentCT value) {
        this.documentContent = value;
    }

    public String getLocalPatientId() {
        return localPatientId;
    }

    public void setLocalPatientId(String value) {
        this.localPatientId = value;
    }

}
