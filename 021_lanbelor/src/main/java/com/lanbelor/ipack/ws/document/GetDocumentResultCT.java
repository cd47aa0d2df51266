package com.lanbelor.ipack.ws.document;

import com.lanbelor.ipack.ws.common.AdapterResponseCT;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type containing a retrieve document result.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"document"}, name = "GetDocumentResultCT")
public class GetDocumentResultCT extends AdapterResponseCT {

    /**
     * Document object.
     */
    protected DocumentCT document;

    /**
     * Gets the value of the document property.
     *
     * @return possible object is {@link DocumentCT }
     */
    public DocumentCT getDocument() {
        // Null when the response carried no document. Inherited AdapterResponseCT elements come
        // before it in the XML.
        return this.document;
    }

    /**
     * Sets the value of the document property.
     *
     * @param value allowed object is {@link DocumentCT }
     */
    public void setDocument(DocumentCT value) {
        // Stores the reference; the DocumentCT is not copied.
        this.document = value;
    }

}
