/*
 * Holds the reply to a replace-document call, which carries only the adapter status element.
 */
package com.lanbelor.ipack.ws._4060.documentmessageoutput;

import com.lanbelor.ipack.ws._4060.servicemodel.AdapterResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "replaceDocumentResponse",
        propOrder = {"status"}
)
public class ReplaceDocumentResponse {
    // The status element is marked required in the schema and takes the service-model namespace
    // instead of this package's default.
    @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:serviceModel:4060", required = true)
    protected AdapterResponse status;

    public ReplaceDocumentResponse() {
    }

    public AdapterResponse getStatus() {
        return this.status;
    }

    public void setStatus(AdapterResponse value) {
        this.status = value;
    }
}
