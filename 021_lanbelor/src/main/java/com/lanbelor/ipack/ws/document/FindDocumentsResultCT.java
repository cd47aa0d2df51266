package com.lanbelor.ipack.ws.document;

import com.lanbelor.ipack.ws.common.AdapterResponseCT;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type containing an array of metadata for documents which were found.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"documents"}, name = "FindDocumentsResultCT")
public class FindDocumentsResultCT extends AdapterResponseCT {

    /**
     * Document metadata extended by the audit attributes.
     */
    protected List<DocumentMetadataCT> documents;

    /**
     * Gets the value of the documents property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the documents property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDocuments().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DocumentMetadataCT }
     *
     * @return Document metadata extended by the audit attributes.
     */
    public List<DocumentMetadataCT> getDocuments() {
        // Field access lets JAXB set documents directly. When the response has none, the field is
        // null and this getter turns it into an empty list.
        if (this.documents == null) {
            this.documents = new ArrayList<DocumentMetadataCT>();
        }
        // Because this is the live list, an empty result and a missing element look the same to
        // callers. Inherited response fields come first in the XML.
        return this.documents;
    }

}
