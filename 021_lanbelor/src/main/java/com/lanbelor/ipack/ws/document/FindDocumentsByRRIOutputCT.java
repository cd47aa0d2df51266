package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type containing the output of findDocumentsByRRI operation.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"result"}, name = "findDocumentsByRRI_OutputCT")
public class FindDocumentsByRRIOutputCT {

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
        // Required in the schema but not enforced, so this may be null on a response that lacks
        // the result element.
        return this.result;
    }

    /**
     * Sets the value of the result property.
     *
     * @param value allowed object is {@link FindDocumentsResultCT }
     */
    public void setResult(FindDocumentsResultCT value) {
        // Stores the reference as given; no copy is made.
        this.result = value;
    }

}
