package com.lanbelor.hpd.artefact.gdai;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the com.lanbelor.hpd.artefact.gdai
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived
 * interfaces and classes representing the binding of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create an instance of {@link GdaAddress }
     * 
     */
    public GdaAddress createGdaAddress() {
        // GdaIndex lists this registry in @XmlSeeAlso, so the JAXB context for the service knows
        // these five types. Every method returns a new empty instance. List properties start null
        // and fill lazily through their getters.
        return new GdaAddress();
    }

    /**
     * Create an instance of {@link InstanceIdentifier }
     * 
     */
    public InstanceIdentifier createInstanceIdentifier() {
        return new InstanceIdentifier();
    }

    /**
     * Create an instance of {@link GdaIndexResponse }
     * 
     */
    public GdaIndexResponse createGdaIndexResponse() {
        return new GdaIndexResponse();
    }

    /**
     * Create an instance of {@link GdaIndexRequest }
     * 
     */
    public GdaIndexRequest createGdaIndexRequest() {
        return new GdaIndexRequest();
    }

    /**
     * Create an instance of {@link GdaDescriptor }
     * 
     */
    public GdaDescriptor createGdaDescriptor() {
        return new GdaDescriptor();
    }

}
