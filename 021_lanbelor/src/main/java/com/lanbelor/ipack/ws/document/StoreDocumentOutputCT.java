/*
 * JAXB response wrapper for storing a document, with one mandatory AdapterResponseCT result.
 * Unlike RetrieveDocumentOutputCT, it implements no interface and is not a root element.
 */
package com.lanbelor.ipack.ws.document;

import com.lanbelor.ipack.ws.common.AdapterResponseCT;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "storeDocument_OutputCT", propOrder = {
    "result"
})
public class StoreDocumentOutputCT {

    @XmlElement(required = true)
    protected AdapterResponseCT result;

    public AdapterResponseCT getResult() {
        return result;
    }

    public void setResult(AdapterResponseCT value) {
        this.result = value;
    }

}
