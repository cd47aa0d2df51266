/*
 * JAXB request body for replacing a document. It holds a session id, document metadata, document
 * content, a local patient id and an oldDocumentUniqueId, all mandatory elements written in that
 * order.
 */
package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "replaceDocument_InputCT", propOrder = {
    "sessionId",
    "documentMetadata",
    "documentContent",
    "localPatientId",
    "oldDocumentUniqueId"
})
public class ReplaceDocumentInputCT {

    // required = true only shapes the schema. An unvalidated request that lacks one of these
    // elements arrives with that field null.
    @XmlElement(required = true)
    protected String sessionId;
    // Metadata and content are separate elements with documentMetadata first, so a streaming
    // reader meets the metadata before the content.
    @XmlElement(required = true)
    protected DocumentStoreCT documentMetadata;
    @XmlElement(required = true)
    protected ContentCT documentContent;
    @XmlElement(required = true)
    protected String localPatientId;
    @XmlElement(required = true)
    protected String oldDocumentUniqueId;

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

    public String getOldDocumentUniqueId() {
        return oldDocumentUniqueId;
    }

    public void setOldDocumentUniqueId(String value) {
        this.oldDocumentUniqueId = value;
    }

}
