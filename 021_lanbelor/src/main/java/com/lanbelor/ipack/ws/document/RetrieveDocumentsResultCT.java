/*
 * Result holding several documents. It extends AdapterResponseCT and adds one repeating documents
 * element after the inherited elements.
 */
package com.lanbelor.ipack.ws.document;

import com.lanbelor.ipack.ws.common.AdapterResponseCT;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RetrieveDocumentsResultCT", propOrder = {
    "documents"
})
public class RetrieveDocumentsResultCT
        extends AdapterResponseCT {

    protected List<ContentCT> documents;

    // Creates and returns the live list, so callers add ContentCT entries to it. It is empty
    // rather than null when no documents are present.
    public List<ContentCT> getDocuments() {
        if (documents == null) {
            documents = new ArrayList<ContentCT>();
        }
        return this.documents;
    }

}
