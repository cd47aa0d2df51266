package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type containing the output of findDocumentsByLocalPatientId operation.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"result"}, name = "findDocumentsByLocalPatientId_OutputCT")
public class FindDocumentsByLocalPatientIdOutputCT {

    /**
     * Document metadata result extended by the audit attributes.
     */
    @XmlElement(required = true)
    protected FindDocumentsResultCT result;

    /**
     * Gets the value of the result property.
     *
     * @return possible object is {@link FindDocumentsResultCT }
     */
    public FindDocumentsResultCT getResult() {
        // Required in the schema, but null until set. Code reading a response should expect null
        // if the element was missing.
        return this.result;
    }

    /**
     * Sets the value of the result property.
     *
     * @param value allowed object is {@link FindDocumentsResultCT }
     */
    public void setResult(FindDocumentsResultCT value) {
        // Holds the reference, and the result list inside it stays live.
        this.result = value;
    }

}
