/*
 * Holds the reply to a store-document call, which carries only the adapter status element.
 */
package com.lanbelor.ipack.ws._4060.documentmessageoutput;

import com.lanbelor.ipack.ws._4060.servicemodel.AdapterResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "storeDocumentResponse",
        propOrder = {"status"}
)
public class StoreDocumentResponse {
    // The status element is marked required in the schema and is namespaced under the service
    // model, not this package.
    @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:serviceModel:4060", required = true)
    protected AdapterResponse status;

    public StoreDocumentResponse() {
    }

    public AdapterResponse getStatus() {
        return this.status;
    }

    public void setStatus(AdapterResponse value) {
        this.status = value;
    }
}
