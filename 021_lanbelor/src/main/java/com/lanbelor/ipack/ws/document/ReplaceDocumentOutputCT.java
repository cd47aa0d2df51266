/*
 * JAXB response wrapper for a document replacement, with one mandatory result element of the
 * shared AdapterResponseCT type, the same type StoreDocumentOutputCT uses.
 */
package com.lanbelor.ipack.ws.document;

import com.lanbelor.ipack.ws.common.AdapterResponseCT;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "replaceDocument_OutputCT", propOrder = {
    "result"
})
public class ReplaceDocumentOutputCT {

    @XmlElement(required = true)
    protected AdapterResponseCT result;

    public AdapterResponseCT getResult() {
        return result;
    }

    public void setResult(AdapterResponseCT value) {
        this.result = value;
    }

}
