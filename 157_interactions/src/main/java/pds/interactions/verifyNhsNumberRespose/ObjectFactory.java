package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry of the verifyNHSNumberResponse-v1-0 root element and of the scoped element declarations that the nillable
 * message parts are read through (each comes back as a JAXBElement).
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _VerifyNHSNumberResponseV10_QNAME = new QName("urn:hl7-org:v3", "verifyNHSNumberResponse-v1-0");
    private final static QName _COMTMT000013GB01VerifyNHSNumberResponseV10Component_QNAME = new QName("urn:hl7-org:v3", "component");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: pds.interactions.verifyNhsNumberRespose
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link COMTMT000013GB01VerifyNHSNumberResponseV10 }
     * 
     */
    public COMTMT000013GB01VerifyNHSNumberResponseV10 createCOMTMT000013GB01VerifyNHSNumberResponseV10() {
        return new COMTMT000013GB01VerifyNHSNumberResponseV10();
    }

    /**
     * Create an instance of {@link COMTMT000013GB01Component }
     * 
     */
    public COMTMT000013GB01Component createCOMTMT000013GB01Component() {
        return new COMTMT000013GB01Component();
    }

    /**
     * Create an instance of {@link COMTMT000013GB01ValidIdentifier }
     * 
     */
    public COMTMT000013GB01ValidIdentifier createCOMTMT000013GB01ValidIdentifier() {
        return new COMTMT000013GB01ValidIdentifier();
    }

    /**
     * Create an instance of {@link COMTMT000013GB01Subject }
     * 
     */
    public COMTMT000013GB01Subject createCOMTMT000013GB01Subject() {
        return new COMTMT000013GB01Subject();
    }

    /**
     * Create an instance of {@link COMTMT000013GB01Patient }
     * 
     */
    public COMTMT000013GB01Patient createCOMTMT000013GB01Patient() {
        return new COMTMT000013GB01Patient();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link COMTMT000013GB01VerifyNHSNumberResponseV10 }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "verifyNHSNumberResponse-v1-0")
    public JAXBElement<COMTMT000013GB01VerifyNHSNumberResponseV10> createVerifyNHSNumberResponseV10(COMTMT000013GB01VerifyNHSNumberResponseV10 value) {
        return new JAXBElement<COMTMT000013GB01VerifyNHSNumberResponseV10>(_VerifyNHSNumberResponseV10_QNAME, COMTMT000013GB01VerifyNHSNumberResponseV10.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link COMTMT000013GB01Component }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "component", scope = COMTMT000013GB01VerifyNHSNumberResponseV10.class)
    public JAXBElement<COMTMT000013GB01Component> createCOMTMT000013GB01VerifyNHSNumberResponseV10Component(COMTMT000013GB01Component value) {
        return new JAXBElement<COMTMT000013GB01Component>(_COMTMT000013GB01VerifyNHSNumberResponseV10Component_QNAME, COMTMT000013GB01Component.class, COMTMT000013GB01VerifyNHSNumberResponseV10.class, value);
    }

}
