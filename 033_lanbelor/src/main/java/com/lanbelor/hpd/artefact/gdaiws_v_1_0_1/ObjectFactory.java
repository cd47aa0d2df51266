/*
 * Creates instances of the package's XML-bound classes for JAXB, which finds these factory methods
 * through the registry annotation. Each method only calls the class's no-argument constructor and
 * sets nothing, so callers fill the object through its setters before marshalling.
 */
package com.lanbelor.hpd.artefact.gdaiws_v_1_0_1;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {


    /**
     * JAXB creates the registry by reflection, which needs this public no-argument constructor.
     */
    public ObjectFactory() {
    }

    public InstanceIdentifierBase createInstanceIdentifierBase() {
        return new InstanceIdentifierBase();
    }

    public GdaIndexRequestPerson createGdaIndexRequestPerson() {
        return new GdaIndexRequestPerson();
    }

    public GetGdaDescriptorsActive createGetGdaDescriptorsActive() {
        return new GetGdaDescriptorsActive();
    }

    public GdaIndexResponse createGdaIndexResponse() {
        return new GdaIndexResponse();
    }

    public InstanceIdentifierPerson createInstanceIdentifierPerson() {
        return new InstanceIdentifierPerson();
    }

    public GdaIndexRequestList createGdaIndexRequestList() {
        return new GdaIndexRequestList();
    }

    public GdaAddress createGdaAddress() {
        return new GdaAddress();
    }

    public ListResponse createListResponse() {
        return new ListResponse();
    }

    public GdaIndexResponseList createGdaIndexResponseList() {
        return new GdaIndexResponseList();
    }

    public GdaDescriptor createGdaDescriptor() {
        return new GdaDescriptor();
    }

    public GetGdaDescriptors createGetGdaDescriptors() {
        return new GetGdaDescriptors();
    }

    /**
     * InstanceIdentifierBase names this class in its XmlSeeAlso list, so JAXB binds both together.
     */
    public InstanceIdentifier createInstanceIdentifier() {
        return new InstanceIdentifier();
    }

}
