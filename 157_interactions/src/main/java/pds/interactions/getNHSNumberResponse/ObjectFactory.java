package pds.interactions.getNHSNumberResponse;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry of the getNHSNumberResponse-v1-0 root element and of the scoped element declarations that the nillable message
 * parts are read through (each comes back as a JAXBElement).
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _GetNHSNumberResponseV10_QNAME = new QName("urn:hl7-org:v3", "getNHSNumberResponse-v1-0");
    private final static QName _COMTMT000014GB01GetNHSNumberResponseV10Subject_QNAME = new QName("urn:hl7-org:v3", "subject");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: pds.interactions.getNHSNumberResponse
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link COMTMT000014GB01GetNHSNumberResponseV10 }
     * 
     */
    public COMTMT000014GB01GetNHSNumberResponseV10 createCOMTMT000014GB01GetNHSNumberResponseV10() {
        return new COMTMT000014GB01GetNHSNumberResponseV10();
    }

    /**
     * Create an instance of {@link COMTMT000014GB01Subject }
     * 
     */
    public COMTMT000014GB01Subject createCOMTMT000014GB01Subject() {
        return new COMTMT000014GB01Subject();
    }

    /**
     * Create an instance of {@link COMTMT000014GB01Patient }
     * 
     */
    public COMTMT000014GB01Patient createCOMTMT000014GB01Patient() {
        return new COMTMT000014GB01Patient();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link COMTMT000014GB01GetNHSNumberResponseV10 }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "getNHSNumberResponse-v1-0")
    public JAXBElement<COMTMT000014GB01GetNHSNumberResponseV10> createGetNHSNumberResponseV10(COMTMT000014GB01GetNHSNumberResponseV10 value) {
        return new JAXBElement<COMTMT000014GB01GetNHSNumberResponseV10>(_GetNHSNumberResponseV10_QNAME, COMTMT000014GB01GetNHSNumberResponseV10.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link COMTMT000014GB01Subject }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "subject", scope = COMTMT000014GB01GetNHSNumberResponseV10.class)
    public JAXBElement<COMTMT000014GB01Subject> createCOMTMT000014GB01GetNHSNumberResponseV10Subject(COMTMT000014GB01Subject value) {
        return new JAXBElement<COMTMT000014GB01Subject>(_COMTMT000014GB01GetNHSNumberResponseV10Subject_QNAME, COMTMT000014GB01Subject.class, COMTMT000014GB01GetNHSNumberResponseV10.class, value);
    }

}
