package com.lanbelor.ipack.ws._4060.servicemodel;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * 
 *             Holds JAXB factory instances for all classes in this namespace
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Only tags and status are declared as global elements in this namespace. Every other type
     * here appears only nested inside them.
     */
    private static final QName _Tags_QNAME = new QName("urn:cgm:ihe:ipack:ws:serviceModel:4060", "tags");
    /**
     * The global element is named status even though its type is AdapterResponse. A response
     * document's root element is therefore status.
     */
    private static final QName _Status_QNAME = new QName("urn:cgm:ihe:ipack:ws:serviceModel:4060", "status");

    /**
     * Create a new ObjectFactory that can be populate
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link AdapterResponseMessage }
     * 
     */
    public AdapterResponseMessage createAdapterResponseMessage() {
        return new AdapterResponseMessage();
    }

    /**
     * Create an instance of {@link AdapterResponse }
     * 
     */
    public AdapterResponse createAdapterResponse() {
        return new AdapterResponse();
    }

    /**
     * Create an instance of {@link Tags }
     * 
     */
    public Tags createTags() {
        return new Tags();
    }

    /**
     * Create an instance of {@link CodedValue }
     * 
     */
    public CodedValue createCodedValue() {
        return new CodedValue();
    }

    /**
     * Create an instance of {@link AdapterResponseMessage.Causes }
     * 
     */
    public AdapterResponseMessage.Causes createAdapterResponseMessageCauses() {
        return new AdapterResponseMessage.Causes();
    }

    /**
     * Create an instance of {@link AdapterResponse.Messages }
     * 
     */
    public AdapterResponse.Messages createAdapterResponseMessages() {
        return new AdapterResponse.Messages();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Tags }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:serviceModel:4060", name = "tags")
    public JAXBElement<Tags> createTags(Tags value) {
        return new JAXBElement<Tags>(_Tags_QNAME, Tags.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AdapterResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:serviceModel:4060", name = "status")
    public JAXBElement<AdapterResponse> createStatus(AdapterResponse value) {
        // AdapterResponse has no @XmlRootElement in the shown code, so writing it as a root
        // element needs this wrapper.
        return new JAXBElement<AdapterResponse>(_Status_QNAME, AdapterResponse.class, null, value);
    }

}
