/*
 * Holds the reply to a retrieve-document call: an adapter status followed by the document content.
 * Its status accessors fulfil IPackResponse, so generic response handling can read and set the
 * status without knowing this type.
 */
package com.lanbelor.ipack.ws._4060.documentmessageoutput;

import com.lanbelor.ipack.ws._4060.common.IPackResponse;
import com.lanbelor.ipack.ws._4060.informationmodel.Content;
import com.lanbelor.ipack.ws._4060.servicemodel.AdapterResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access binds the fields directly rather than through the getters. propOrder fixes the XML
 * order, with status first and documentContent second.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "retrieveDocumentResponse",
        propOrder = {"status", "documentContent"}
)
@XmlRootElement
public class RetrieveDocumentResponse implements IPackResponse<AdapterResponse> {
    @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:serviceModel:4060", required = true)
    protected AdapterResponse status;
    // The content element belongs to the information-model namespace and is not marked required,
    // so it may be left null and then omitted.
    @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060")
    protected Content documentContent;

    public RetrieveDocumentResponse() {
    }

    @Override
    public AdapterResponse getStatus() {
        return this.status;
    }

    @Override
    public void setStatus(AdapterResponse value) {
        this.status = value;
    }

    public Content getDocumentContent() {
        return this.documentContent;
    }

    public void setDocumentContent(Content value) {
        this.documentContent = value;
    }
}
