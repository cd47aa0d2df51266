/*
 * Serves JAXB as the registry for this package. The no-argument constructor makes the factory, the
 * plain create methods build bound objects, and each @XmlElementDecl method ties an element name
 * and namespace to a value type and, through scope, to the enclosing type in which that name is
 * valid. When unmarshalling, JAXB uses these declarations to wrap child content in JAXBElement, so
 * code reading a mixed list such as IVLTS.getRest tells the parts apart by element name. When
 * building messages, callers use the same methods to get correctly named elements before adding
 * them to a parent list.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Creates the objects of this package and the JAXB elements of the name parts, address parts,
 * interval bounds and patient persons, each scoped to the type that holds it.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Public and empty so it can be created without arguments; the factory has no fields, so one
     * instance can serve every call.
     */
    public ObjectFactory() {
    }

    /**
     * Returns a fresh PN on each call; nothing is cached or shared.
     */
    public PN createPN() {
        return new PN();
    }

    /**
     * Returns a new interval whose rest list stays null until getRest is first called.
     */
    public IVLTS createIVLTS() {
        return new IVLTS();
    }

    /**
     * Scope AD.class makes additionalLocator valid only as a child of an AD; the same local name
     * under another type would not match this declaration.
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "additionalLocator", scope = AD.class)
    public JAXBElement<AdxpAdditionalLocator> createADAdditionalLocator(AdxpAdditionalLocator value) {
        // Builds the element from its QName, declared type, scope and value; the value is held by
        // reference, and the scope given here matches the annotation's AD.class.
        return new JAXBElement<AdxpAdditionalLocator>(new QName("urn:hl7-org:v3", "additionalLocator"), AdxpAdditionalLocator.class, AD.class, value);
    }
    /**
     * From here each address part follows the same pattern: one Adxp class per local name, AD
     * scope, and a new JAXBElement on every call.
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "buildingNumberSuffix", scope = AD.class)
    public JAXBElement<AdxpBuildingNumberSuffix> createADBuildingNumberSuffix(AdxpBuildingNumberSuffix value) {
        return new JAXBElement<AdxpBuildingNumberSuffix>(new QName("urn:hl7-org:v3", "buildingNumberSuffix"), AdxpBuildingNumberSuffix.class, AD.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "careOf", scope = AD.class)
    public JAXBElement<AdxpCareOf> createADCareOf(AdxpCareOf value) {
        return new JAXBElement<AdxpCareOf>(new QName("urn:hl7-org:v3", "careOf"), AdxpCareOf.class, AD.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "censusTract", scope = AD.class)
    public JAXBElement<AdxpCensusTract> createADCensusTract(AdxpCensusTract value) {
        return new JAXBElement<AdxpCensusTract>(new QName("urn:hl7-org:v3", "censusTract"), AdxpCensusTract.class, AD.class, value);
    }
    /**
     * city, country and county are sibling parts, and nothing checks any link between them; each
     * is wrapped on its own.
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "city", scope = AD.class)
    public JAXBElement<AdxpCity> createADCity(AdxpCity value) {
        return new JAXBElement<AdxpCity>(new QName("urn:hl7-org:v3", "city"), AdxpCity.class, AD.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "country", scope = AD.class)
    public JAXBElement<AdxpCountry> createADCountry(AdxpCountry value) {
        return new JAXBElement<AdxpCountry>(new QName("urn:hl7-org:v3", "country"), AdxpCountry.class, AD.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "county", scope = AD.class)
    public JAXBElement<AdxpCounty> createADCounty(AdxpCounty value) {
        return new JAXBElement<AdxpCounty>(new QName("urn:hl7-org:v3", "county"), AdxpCounty.class, AD.class, value);
    }
    /**
     * delimiter is declared twice, here for AD with AdxpDelimiter and below for EN with
     * EnDelimiter; the scope decides which class JAXB builds for a delimiter element.
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "delimiter", scope = AD.class)
    public JAXBElement<AdxpDelimiter> createADDelimiter(AdxpDelimiter value) {
        return new JAXBElement<AdxpDelimiter>(new QName("urn:hl7-org:v3", "delimiter"), AdxpDelimiter.class, AD.class, value);
    }
    /**
     * deliveryAddressLine and streetAddressLine are distinct names with distinct classes, so a
     * line wrapped by the wrong method marshals under the wrong element.
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "deliveryAddressLine", scope = AD.class)
    public JAXBElement<AdxpDeliveryAddressLine> createADDeliveryAddressLine(AdxpDeliveryAddressLine value) {
        return new JAXBElement<AdxpDeliveryAddressLine>(new QName("urn:hl7-org:v3", "deliveryAddressLine"), AdxpDeliveryAddressLine.class, AD.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "deliveryInstallationArea", scope = AD.class)
    public JAXBElement<AdxpDeliveryInstallationArea> createADDeliveryInstallationArea(AdxpDeliveryInstallationArea value) {
        return new JAXBElement<AdxpDeliveryInstallationArea>(new QName("urn:hl7-org:v3", "deliveryInstallationArea"), AdxpDeliveryInstallationArea.class, AD.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "deliveryInstallationQualifier", scope = AD.class)
    public JAXBElement<AdxpDeliveryInstallationQualifier> createADDeliveryInstallationQualifier(AdxpDeliveryInstallationQualifier value) {
        return new JAXBElement<AdxpDeliveryInstallationQualifier>(new QName("urn:hl7-org:v3", "deliveryInstallationQualifier"), AdxpDeliveryInstallationQualifier.class, AD.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "deliveryInstallationType", scope = AD.class)
    public JAXBElement<AdxpDeliveryInstallationType> createADDeliveryInstallationType(AdxpDeliveryInstallationType value) {
        return new JAXBElement<AdxpDeliveryInstallationType>(new QName("urn:hl7-org:v3", "deliveryInstallationType"), AdxpDeliveryInstallationType.class, AD.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "deliveryMode", scope = AD.class)
    public JAXBElement<AdxpDeliveryMode> createADDeliveryMode(AdxpDeliveryMode value) {
        return new JAXBElement<AdxpDeliveryMode>(new QName("urn:hl7-org:v3", "deliveryMode"), AdxpDeliveryMode.class, AD.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "deliveryModeIdentifier", scope = AD.class)
    public JAXBElement<AdxpDeliveryModeIdentifier> createADDeliveryModeIdentifier(AdxpDeliveryModeIdentifier value) {
        return new JAXBElement<AdxpDeliveryModeIdentifier>(new QName("urn:hl7-org:v3", "deliveryModeIdentifier"), AdxpDeliveryModeIdentifier.class, AD.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "direction", scope = AD.class)
    public JAXBElement<AdxpDirection> createADDirection(AdxpDirection value) {
        return new JAXBElement<AdxpDirection>(new QName("urn:hl7-org:v3", "direction"), AdxpDirection.class, AD.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "houseNumber", scope = AD.class)
    public JAXBElement<AdxpHouseNumber> createADHouseNumber(AdxpHouseNumber value) {
        return new JAXBElement<AdxpHouseNumber>(new QName("urn:hl7-org:v3", "houseNumber"), AdxpHouseNumber.class, AD.class, value);
    }
    /**
     * houseNumberNumeric has its own class beside houseNumber; JAXB treats the two as unrelated
     * elements.
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "houseNumberNumeric", scope = AD.class)
    public JAXBElement<AdxpHouseNumberNumeric> createADHouseNumberNumeric(AdxpHouseNumberNumeric value) {
        return new JAXBElement<AdxpHouseNumberNumeric>(new QName("urn:hl7-org:v3", "houseNumberNumeric"), AdxpHouseNumberNumeric.class, AD.class, value);
    }
    /**
     * postBox and postalCode differ by one word; pick the method by the element name wanted, as
     * each maps to its own Adxp class.
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "postBox", scope = AD.class)
    public JAXBElement<AdxpPostBox> createADPostBox(AdxpPostBox value) {
        return new JAXBElement<AdxpPostBox>(new QName("urn:hl7-org:v3", "postBox"), AdxpPostBox.class, AD.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "postalCode", scope = AD.class)
    public JAXBElement<AdxpPostalCode> createADPostalCode(AdxpPostalCode value) {
        return new JAXBElement<AdxpPostalCode>(new QName("urn:hl7-org:v3", "postalCode"), AdxpPostalCode.class, AD.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "precinct", scope = AD.class)
    public JAXBElement<AdxpPrecinct> createADPrecinct(AdxpPrecinct value) {
        return new JAXBElement<AdxpPrecinct>(new QName("urn:hl7-org:v3", "precinct"), AdxpPrecinct.class, AD.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "state", scope = AD.class)
    public JAXBElement<AdxpState> createADState(AdxpState value) {
        return new JAXBElement<AdxpState>(new QName("urn:hl7-org:v3", "state"), AdxpState.class, AD.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "streetAddressLine", scope = AD.class)
    public JAXBElement<AdxpStreetAddressLine> createADStreetAddressLine(AdxpStreetAddressLine value) {
        return new JAXBElement<AdxpStreetAddressLine>(new QName("urn:hl7-org:v3", "streetAddressLine"), AdxpStreetAddressLine.class, AD.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "streetName", scope = AD.class)
    public JAXBElement<AdxpStreetName> createADStreetName(AdxpStreetName value) {
        return new JAXBElement<AdxpStreetName>(new QName("urn:hl7-org:v3", "streetName"), AdxpStreetName.class, AD.class, value);
    }
    /**
     * streetName has its own element beside the streetNameBase and streetNameType parts, and this
     * factory does not relate them.
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "streetNameBase", scope = AD.class)
    public JAXBElement<AdxpStreetNameBase> createADStreetNameBase(AdxpStreetNameBase value) {
        return new JAXBElement<AdxpStreetNameBase>(new QName("urn:hl7-org:v3", "streetNameBase"), AdxpStreetNameBase.class, AD.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "streetNameType", scope = AD.class)
    public JAXBElement<AdxpStreetNameType> createADStreetNameType(AdxpStreetNameType value) {
        return new JAXBElement<AdxpStreetNameType>(new QName("urn:hl7-org:v3", "streetNameType"), AdxpStreetNameType.class, AD.class, value);
    }
    /**
     * The local name is unitID with a capital ID, and XML names must match that case exactly.
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "unitID", scope = AD.class)
    public JAXBElement<AdxpUnitID> createADUnitID(AdxpUnitID value) {
        return new JAXBElement<AdxpUnitID>(new QName("urn:hl7-org:v3", "unitID"), AdxpUnitID.class, AD.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "unitType", scope = AD.class)
    public JAXBElement<AdxpUnitType> createADUnitType(AdxpUnitType value) {
        return new JAXBElement<AdxpUnitType>(new QName("urn:hl7-org:v3", "unitType"), AdxpUnitType.class, AD.class, value);
    }
    /**
     * validTime under an address takes an IVLTS rather than an Adxp part, and uses the same local
     * name and type as the EN declaration below.
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "validTime", scope = AD.class)
    public JAXBElement<IVLTS> createADValidTime(IVLTS value) {
        return new JAXBElement<IVLTS>(new QName("urn:hl7-org:v3", "validTime"), IVLTS.class, AD.class, value);
    }
    /**
     * Same local name as the AD delimiter, but with EN scope and the EnDelimiter class; delimiter
     * children of an EN element resolve here.
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "delimiter", scope = EN.class)
    public JAXBElement<EnDelimiter> createENDelimiter(EnDelimiter value) {
        return new JAXBElement<EnDelimiter>(new QName("urn:hl7-org:v3", "delimiter"), EnDelimiter.class, EN.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "family", scope = EN.class)
    public JAXBElement<EnFamily> createENFamily(EnFamily value) {
        return new JAXBElement<EnFamily>(new QName("urn:hl7-org:v3", "family"), EnFamily.class, EN.class, value);
    }
    /**
     * family and given are separate EN parts; a name with several given names holds several given
     * elements, each made by its own call.
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "given", scope = EN.class)
    public JAXBElement<EnGiven> createENGiven(EnGiven value) {
        return new JAXBElement<EnGiven>(new QName("urn:hl7-org:v3", "given"), EnGiven.class, EN.class, value);
    }
    /**
     * prefix, like the other EN parts, gets a new element on each call, so repeated prefixes are
     * separate entries.
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "prefix", scope = EN.class)
    public JAXBElement<EnPrefix> createENPrefix(EnPrefix value) {
        return new JAXBElement<EnPrefix>(new QName("urn:hl7-org:v3", "prefix"), EnPrefix.class, EN.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "suffix", scope = EN.class)
    public JAXBElement<EnSuffix> createENSuffix(EnSuffix value) {
        return new JAXBElement<EnSuffix>(new QName("urn:hl7-org:v3", "suffix"), EnSuffix.class, EN.class, value);
    }
    /**
     * EN validTime has the same name and IVLTS type as the address one and is kept apart only by
     * its EN scope.
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "validTime", scope = EN.class)
    public JAXBElement<IVLTS> createENValidTime(IVLTS value) {
        return new JAXBElement<IVLTS>(new QName("urn:hl7-org:v3", "validTime"), IVLTS.class, EN.class, value);
    }
    /**
     * low and high are both IVXBTS with IVLTS scope, so in IVLTS.getRest only the element name
     * shows which bound an entry is.
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "low", scope = IVLTS.class)
    public JAXBElement<IVXBTS> createIVLTSLow(IVXBTS value) {
        // Example: an interval between two times holds two entries in getRest, one built here and
        // one by createIVLTSHigh; whether each bound is inclusive is set on its IVXBTS value.
        return new JAXBElement<IVXBTS>(new QName("urn:hl7-org:v3", "low"), IVXBTS.class, IVLTS.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "high", scope = IVLTS.class)
    public JAXBElement<IVXBTS> createIVLTSHigh(IVXBTS value) {
        // Entries marshal in list order, so adding this element before the low one writes high
        // first.
        return new JAXBElement<IVXBTS>(new QName("urn:hl7-org:v3", "high"), IVXBTS.class, IVLTS.class, value);
    }
    /**
     * patientPerson is declared five times with the same value class, PRPAMT201301UV02Person,
     * under different patient scopes; JAXB picks the declaration by the enclosing patient type.
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "patientPerson", scope = PRPAMT201301UV02Patient.class)
    public JAXBElement<PRPAMT201301UV02Person> createPRPAMT201301UV02PatientPatientPerson(PRPAMT201301UV02Person value) {
        return new JAXBElement<PRPAMT201301UV02Person>(new QName("urn:hl7-org:v3", "patientPerson"), PRPAMT201301UV02Person.class, PRPAMT201301UV02Patient.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "patientPerson", scope = PRPAMT201302UV02Patient.class)
    public JAXBElement<PRPAMT201301UV02Person> createPRPAMT201302UV02PatientPatientPerson(PRPAMT201301UV02Person value) {
        // The 201302 patient scope still takes a PRPAMT201301UV02Person value, so one person class
        // serves every patient variant declared here.
        return new JAXBElement<PRPAMT201301UV02Person>(new QName("urn:hl7-org:v3", "patientPerson"), PRPAMT201301UV02Person.class, PRPAMT201302UV02Patient.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "patientPerson", scope = PRPAMT201303UV02Patient.class)
    public JAXBElement<PRPAMT201301UV02Person> createPRPAMT201303UV02PatientPatientPerson(PRPAMT201301UV02Person value) {
        return new JAXBElement<PRPAMT201301UV02Person>(new QName("urn:hl7-org:v3", "patientPerson"), PRPAMT201301UV02Person.class, PRPAMT201303UV02Patient.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "patientPerson", scope = PRPAMT201305UV02Patient.class)
    public JAXBElement<PRPAMT201301UV02Person> createPRPAMT201305UV02PatientPatientPerson(PRPAMT201301UV02Person value) {
        return new JAXBElement<PRPAMT201301UV02Person>(new QName("urn:hl7-org:v3", "patientPerson"), PRPAMT201301UV02Person.class, PRPAMT201305UV02Patient.class, value);
    }
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "patientPerson", scope = PRPAMT201310UV02Patient.class)
    public JAXBElement<PRPAMT201301UV02Person> createPRPAMT201310UV02PatientPatientPerson(PRPAMT201301UV02Person value) {
        // The 201310 scope ends the set; only these five patient types have a patientPerson
        // declaration in this factory.
        return new JAXBElement<PRPAMT201301UV02Person>(new QName("urn:hl7-org:v3", "patientPerson"), PRPAMT201301UV02Person.class, PRPAMT201310UV02Patient.class, value);
    }

    /**
     * No scope is given, so QUQI_IN000003UV01 is a global element that can serve as a document
     * root.
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "QUQI_IN000003UV01")
    public JAXBElement<QUQIIN000003UV01Type> createQUQIIN000003UV01(QUQIIN000003UV01Type value) {
        // A null scope makes the JAXBElement global; the value type is shared with the cancel
        // element below.
        return new JAXBElement<QUQIIN000003UV01Type>(new QName("urn:hl7-org:v3", "QUQI_IN000003UV01"), QUQIIN000003UV01Type.class, null, value);
    }

    /**
     * Uses the same QUQIIN000003UV01Type as the previous method, so only the element name marks a
     * cancel; readers must check the JAXBElement name, not the value class.
     */
    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "QUQI_IN000003UV01_Cancel")
    public JAXBElement<QUQIIN000003UV01Type> createQUQIIN000003UV01Cancel(QUQIIN000003UV01Type value) {
        // Calling the wrong one of these two methods sends the same content under the other
        // element name.
        return new JAXBElement<QUQIIN000003UV01Type>(new QName("urn:hl7-org:v3", "QUQI_IN000003UV01_Cancel"), QUQIIN000003UV01Type.class, null, value);
    }
}
