/*
 * Result of a single document fetch. It extends AdapterResponseCT, so the inherited elements are
 * written first and documentContent follows them. That element is optional, and the field is null
 * when it is absent.
 */
package com.lanbelor.ipack.ws.document;

import com.lanbelor.ipack.ws.common.AdapterResponseCT;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RetrieveDocumentResultCT", propOrder = {
    "documentContent"
})
public class RetrieveDocumentResultCT
        extends AdapterResponseCT {

    protected ContentCT documentContent;

    public ContentCT getDocumentContent() {
        return documentContent;
    }

    public void setDocumentContent(ContentCT value) {
        this.documentContent = value;
    }

}
