package com.lanbelor.ipack.ws.document;

import com.lanbelor.ipack.ws.common.AdapterResponseCT;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type containing an array of documents which were retrieved.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"documents"}, name = "GetDocumentsResultCT")
public class GetDocumentsResultCT extends AdapterResponseCT {

    /**
     * List of document objects.
     */
    protected List<DocumentCT> documents;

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
     * {@link DocumentCT }
     *
     * @return List of document objects.
     */
    public List<DocumentCT> getDocuments() {
        // Created empty on the first call and kept, so callers can add without a null check. Field
        // access means unmarshalling never runs this.
        if (this.documents == null) {
            this.documents = new ArrayList<DocumentCT>();
        }
        // This is the live list, so edits change what is marshalled. An empty list writes no
        // document elements.
        return this.documents;
    }

}
