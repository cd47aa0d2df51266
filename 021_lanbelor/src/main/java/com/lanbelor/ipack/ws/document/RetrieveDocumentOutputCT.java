/*
 * JAXB response wrapper for a document fetch that also implements IPackResponse, so generic code
 * can get and set its RetrieveDocumentResultCT through that interface. Unlike the merge, replace
 * and store output wrappers, it is a root element named after the class.
 */
package com.lanbelor.ipack.ws.document;

import com.lanbelor.ipack.ws.common.IPackResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "retrieveDocument_OutputCT", propOrder = {
    "result"
})
@XmlRootElement
public class RetrieveDocumentOutputCT
        implements IPackResponse<RetrieveDocumentResultCT> {

    @XmlElement(required = true)
    protected RetrieveDocumentResultCT result;

    @Override
    public RetrieveDocumentResultCT getResult() {
        return result;
    }

    @Override
    public void setResult(RetrieveDocumentResultCT value) {
        this.result = value;
    }

}
