package com.lanbelor.ipack.ws.document;

import com.lanbelor.ipack.ws.common.AdapterResponseCT;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type containing a find document result.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"document"}, name = "FindDocumentResultCT")
public class FindDocumentResultCT extends AdapterResponseCT {

    /**
     * Document metadata extended by the audit attributes.
     */
    protected DocumentMetadataCT document;

    /**
     * Gets the value of the document property.
     *
     * @return possible object is {@link DocumentMetadataCT }
     */
    public DocumentMetadataCT getDocument() {
        // May be null: a response without a document element leaves this null rather than an empty
        // object.
        return this.document;
    }

    /**
     * Sets the value of the document property.
     *
     * @param value allowed object is {@link DocumentMetadataCT }
     */
    public void setDocument(DocumentMetadataCT value) {
        // Inherited AdapterResponseCT elements come before document in the XML, and only document
        // is listed in propOrder here.
        this.document = value;
    }

}
