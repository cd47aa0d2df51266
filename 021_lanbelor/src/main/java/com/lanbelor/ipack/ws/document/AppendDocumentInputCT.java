package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for appendDocument_InputCT complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "appendDocument_InputCT", propOrder = {
        "sessionId",
        "documentMetadata",
        "documentContent",
        "localPatientId",
        "parentDocumentUniqueId"
})
public class AppendDocumentInputCT {

    // All five elements are required by the schema and are written in propOrder order, sessionId
    // first. The setters still accept null, so this class does not enforce that they are present.
    @XmlElement(required = true)
    protected String sessionId;
    @XmlElement(required = true)
    protected DocumentStoreCT documentMetadata;
    @XmlElement(required = true)
    protected ContentCT documentContent;
    @XmlElement(required = true)
    protected String localPatientId;
    // A plain string here, whereas DocumentMetadataCT holds the parent as a structured
    // DocumentIdCT.
    @XmlElement(required = true)
    protected String parentDocumentUniqueId;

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
     * Gets the value of the documentMetadata property.
     *
     * @return possible object is
     * {@link DocumentStoreCT }
     */
    public DocumentStoreCT getDocumentMetadata() {
        return documentMetadata;
    }

    /**
     * Sets the value of the documentMetadata property.
     *
     * @param value allowed object is
     *              {@link DocumentStoreCT }
     */
    public void setDocumentMetadata(DocumentStoreCT value) {
        this.documentMetadata = value;
    }

    /**
     * Gets the value of the documentContent property.
     *
     * @return possible object is
     * {@link ContentCT }
     */
    public ContentCT getDocumentContent() {
        return documentContent;
    }

    /**
     * Sets the value of the documentContent property.
     *
     * @param value allowed object is
     *              {@link ContentCT }
     */
    public void setDocumentContent(ContentCT value) {
        this.documentContent = value;
    }

    /**
     * Gets the value of the localPatientId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLocalPatientId() {
        return localPatientId;
    }

    /**
     * Sets the value of the localPatientId property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLocalPatientId(String value) {
        this.localPatientId = value;
    }

    /**
     * Gets the value of the parentDocumentUniqueId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getParentDocumentUniqueId() {
        return parentDocumentUniqueId;
    }

    /**
     * Sets the value of the parentDocumentUniqueId property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setParentDocumentUniqueId(String value) {
        this.parentDocumentUniqueId = value;
    }

}
