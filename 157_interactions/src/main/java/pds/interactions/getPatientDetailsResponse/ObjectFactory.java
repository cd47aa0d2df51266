package pds.interactions.getPatientDetailsResponse;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry of the getPatientDetailsResponse-v1-0 root element and of the scoped element declarations: the nillable
 * message parts and the name and address parts are read through these (each comes back as a JAXBElement).
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _GetPatientDetailsResponseV10_QNAME = new QName("urn:hl7-org:v3", "getPatientDetailsResponse-v1-0");
    private final static QName _COMTMT000016GB01GetPatientDetailsResponseV10Subject_QNAME = new QName("urn:hl7-org:v3", "subject");
    private final static QName _COMTMT000016GB01PatientPatientPerson_QNAME = new QName("urn:hl7-org:v3", "patientPerson");
    private final static QName _COMTMT000016GB01PersonGPPractice_QNAME = new QName("urn:hl7-org:v3", "gPPractice");
    private final static QName _COMTMT000016GB01GPPracticeLocationOrganization_QNAME = new QName("urn:hl7-org:v3", "locationOrganization");
    private final static QName _ENFamily_QNAME = new QName("urn:hl7-org:v3", "family");
    private final static QName _ENGiven_QNAME = new QName("urn:hl7-org:v3", "given");
    private final static QName _ENPrefix_QNAME = new QName("urn:hl7-org:v3", "prefix");
    private final static QName _ADStreetAddressLine_QNAME = new QName("urn:hl7-org:v3", "streetAddressLine");
    private final static QName _ADPostalCode_QNAME = new QName("urn:hl7-org:v3", "postalCode");
    private final static QName _EDReference_QNAME = new QName("urn:hl7-org:v3", "reference");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: pds.interactions.getPatientDetailsResponse
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link COMTMT000016GB01GetPatientDetailsResponseV10 }
     * 
     */
    public COMTMT000016GB01GetPatientDetailsResponseV10 createCOMTMT000016GB01GetPatientDetailsResponseV10() {
        return new COMTMT000016GB01GetPatientDetailsResponseV10();
    }

    /**
     * Create an instance of {@link COMTMT000016GB01Subject }
     * 
     */
    public COMTMT000016GB01Subject createCOMTMT000016GB01Subject() {
        return new COMTMT000016GB01Subject();
    }

    /**
     * Create an instance of {@link COMTMT000016GB01Patient }
     * 
     */
    public COMTMT000016GB01Patient createCOMTMT000016GB01Patient() {
        return new COMTMT000016GB01Patient();
    }

    /**
     * Create an instance of {@link COMTMT000016GB01Person }
     * 
     */
    public COMTMT000016GB01Person createCOMTMT000016GB01Person() {
        return new COMTMT000016GB01Person();
    }

    /**
     * Create an instance of {@link COMTMT000016GB01GPPractice }
     * 
     */
    public COMTMT000016GB01GPPractice createCOMTMT000016GB01GPPractice() {
        return new COMTMT000016GB01GPPractice();
    }

    /**
     * Create an instance of {@link COMTMT000016GB01Organization }
     * 
     */
    public COMTMT000016GB01Organization createCOMTMT000016GB01Organization() {
        return new COMTMT000016GB01Organization();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link COMTMT000016GB01GetPatientDetailsResponseV10 }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "getPatientDetailsResponse-v1-0")
    public JAXBElement<COMTMT000016GB01GetPatientDetailsResponseV10> createGetPatientDetailsResponseV10(COMTMT000016GB01GetPatientDetailsResponseV10 value) {
        return new JAXBElement<COMTMT000016GB01GetPatientDetailsResponseV10>(_GetPatientDetailsResponseV10_QNAME, COMTMT000016GB01GetPatientDetailsResponseV10.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link COMTMT000016GB01Subject }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "subject", scope = COMTMT000016GB01GetPatientDetailsResponseV10.class)
    public JAXBElement<COMTMT000016GB01Subject> createCOMTMT000016GB01GetPatientDetailsResponseV10Subject(COMTMT000016GB01Subject value) {
        return new JAXBElement<COMTMT000016GB01Subject>(_COMTMT000016GB01GetPatientDetailsResponseV10Subject_QNAME, COMTMT000016GB01Subject.class, COMTMT000016GB01GetPatientDetailsResponseV10.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link COMTMT000016GB01Person }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "patientPerson", scope = COMTMT000016GB01Patient.class)
    public JAXBElement<COMTMT000016GB01Person> createCOMTMT000016GB01PatientPatientPerson(COMTMT000016GB01Person value) {
        return new JAXBElement<COMTMT000016GB01Person>(_COMTMT000016GB01PatientPatientPerson_QNAME, COMTMT000016GB01Person.class, COMTMT000016GB01Patient.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link COMTMT000016GB01GPPractice }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "gPPractice", scope = COMTMT000016GB01Person.class)
    public JAXBElement<COMTMT000016GB01GPPractice> createCOMTMT000016GB01PersonGPPractice(COMTMT000016GB01GPPractice value) {
        return new JAXBElement<COMTMT000016GB01GPPractice>(_COMTMT000016GB01PersonGPPractice_QNAME, COMTMT000016GB01GPPractice.class, COMTMT000016GB01Person.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link COMTMT000016GB01Organization }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "locationOrganization", scope = COMTMT000016GB01GPPractice.class)
    public JAXBElement<COMTMT000016GB01Organization> createCOMTMT000016GB01GPPracticeLocationOrganization(COMTMT000016GB01Organization value) {
        return new JAXBElement<COMTMT000016GB01Organization>(_COMTMT000016GB01GPPracticeLocationOrganization_QNAME, COMTMT000016GB01Organization.class, COMTMT000016GB01GPPractice.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EnFamily }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "family", scope = EN.class)
    public JAXBElement<EnFamily> createENFamily(EnFamily value) {
        return new JAXBElement<EnFamily>(_ENFamily_QNAME, EnFamily.class, EN.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EnGiven }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "given", scope = EN.class)
    public JAXBElement<EnGiven> createENGiven(EnGiven value) {
        return new JAXBElement<EnGiven>(_ENGiven_QNAME, EnGiven.class, EN.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EnPrefix }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "prefix", scope = EN.class)
    public JAXBElement<EnPrefix> createENPrefix(EnPrefix value) {
        return new JAXBElement<EnPrefix>(_ENPrefix_QNAME, EnPrefix.class, EN.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AD.StreetAddressLine }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "streetAddressLine", scope = AD.class)
    public JAXBElement<AD.StreetAddressLine> createADStreetAddressLine(AD.StreetAddressLine value) {
        return new JAXBElement<AD.StreetAddressLine>(_ADStreetAddressLine_QNAME, AD.StreetAddressLine.class, AD.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AD.PostalCode }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "postalCode", scope = AD.class)
    public JAXBElement<AD.PostalCode> createADPostalCode(AD.PostalCode value) {
        return new JAXBElement<AD.PostalCode>(_ADPostalCode_QNAME, AD.PostalCode.class, AD.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TEL }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "reference", scope = ED.class)
    public JAXBElement<TEL> createEDReference(TEL value) {
        return new JAXBElement<TEL>(_EDReference_QNAME, TEL.class, ED.class, value);
    }

}
