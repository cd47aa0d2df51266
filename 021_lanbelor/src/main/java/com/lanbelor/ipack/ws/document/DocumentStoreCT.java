package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type containing document store information.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"documentId"}, name = "DocumentStoreCT")
public class DocumentStoreCT extends AbstractDocumentMetadataCT {

    /**
     * Unique document identifier.
     */
    protected String documentId;

    /**
     * Gets the value of the documentId property.
     *
     * @return possible object is {@link String }
     */
    public String getDocumentId() {
        // Field access means JAXB fills documentId directly during unmarshalling, so this getter
        // is not on that path.
        return this.documentId;
    }

    /**
     * Sets the value of the documentId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDocumentId(String value) {
        // No check here: null or empty values are stored as given.
        this.documentId = value;
    }

}
