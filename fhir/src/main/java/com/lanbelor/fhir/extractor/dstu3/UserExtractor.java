package com.lanbelor.fhir.extractor.dstu3;

import java.util.List;

import org.hl7.fhir.dstu3.model.Address;
import org.hl7.fhir.dstu3.model.Attachment;
import org.hl7.fhir.dstu3.model.CodeableConcept;
import org.hl7.fhir.dstu3.model.ContactPoint;
import org.hl7.fhir.dstu3.model.Extension;
import org.hl7.fhir.dstu3.model.HumanName;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Patient;
import org.hl7.fhir.dstu3.model.PrimitiveType;

/**
 * Reads the data of a user's self-registration from a FHIR DSTU3 Patient. What the Patient resource has
 * no element for is read from extensions: the user's credentials and VAT id ({@link #EXT_USERNAME},
 * {@link #EXT_PASSWORD}, {@link #EXT_PASSWORD_REPEAT}, {@link #EXT_VAT_ID}), the billing company
 * ({@link #EXT_COMPANY_NAME}, on the billing address), the citizenship (HL7 patient-citizenship) and
 * the house number (HL7 iso21090-ADXP-houseNumber, on the address). The address is the first one
 * that is not the billing address (type "postal": DSTU3 has no use "billing"). Each method gives null when the value is absent.
 */
public class UserExtractor {

	public static final String EXT_USERNAME = "urn:covidstayfree:username";
	public static final String EXT_PASSWORD = "urn:covidstayfree:password";
	public static final String EXT_PASSWORD_REPEAT = "urn:covidstayfree:password-repeat";
	public static final String EXT_VAT_ID = "urn:covidstayfree:vat-id";
	public static final String EXT_COMPANY_NAME = "urn:covidstayfree:company-name";
	public static final String EXT_CITIZENSHIP = "http://hl7.org/fhir/StructureDefinition/patient-citizenship";
	public static final String EXT_HOUSE_NUMBER = "http://hl7.org/fhir/StructureDefinition/iso21090-ADXP-houseNumber";

	private final Patient patient;

	public UserExtractor(Patient patient) {
		this.patient = patient;
	}

	/**
	 * @return the gender's FHIR code, e.g. "female"
	 */
	public String extractPatientGender() {
		return patient.getGender() != null ? patient.getGender().toCode() : null;
	}

	/**
	 * @param domain the domain's OID; the identifier's system is it, or it with the prefix "urn:oid:"
	 */
	public String extractPatientIdentifier(String domain) {
		if (domain == null)
			return null;
		for (Identifier identifier : patient.getIdentifier()) {
			if (identifier.getSystem() != null && identifier.getSystem().replace("urn:oid:", "").equals(domain.replace("urn:oid:", "")))
				return identifier.getValue();
		}
		return null;
	}

	/**
	 * @return the birth date as FHIR writes it, e.g. "1980-03-01"
	 */
	public String extractPatientBirthDate() {
		return patient.hasBirthDate() ? patient.getBirthDateElement().getValueAsString() : null;
	}

	public String extractPatientGivenName() {
		HumanName name = patient.hasName() ? patient.getNameFirstRep() : null;
		return name != null && name.hasGiven() ? name.getGiven().get(0).getValue() : null;
	}

	public String extractPatientFamilyName() {
		HumanName name = patient.hasName() ? patient.getNameFirstRep() : null;
		return name != null ? name.getFamily() : null;
	}

	public String extractPatientPhone() {
		return telecom(patient.getTelecom(), ContactPoint.ContactPointSystem.PHONE);
	}

	public String extractPatientEmail() {
		return telecom(patient.getTelecom(), ContactPoint.ContactPointSystem.EMAIL);
	}

	public String extractUsername() {
		return extension(patient.getExtensionByUrl(EXT_USERNAME));
	}

	public String extractUserPassword() {
		return extension(patient.getExtensionByUrl(EXT_PASSWORD));
	}

	public String extractUserPasswordRepeat() {
		return extension(patient.getExtensionByUrl(EXT_PASSWORD_REPEAT));
	}

	public String extractUserVatIdBilling() {
		return extension(patient.getExtensionByUrl(EXT_VAT_ID));
	}

	/**
	 * @return the code of the citizenship extension's "code" part
	 */
	public String extractPatientCitizenshipCode() {
		Extension citizenship = patient.getExtensionByUrl(EXT_CITIZENSHIP);
		Extension code = citizenship != null ? citizenship.getExtensionByUrl("code") : null;
		if (code != null && code.getValue() instanceof CodeableConcept)
			return ((CodeableConcept) code.getValue()).getCodingFirstRep().getCode();
		return null;
	}

	public String extractCountry() {
		Address address = address(false);
		return address != null ? address.getCountry() : null;
	}

	public String extractCity() {
		Address address = address(false);
		return address != null ? address.getCity() : null;
	}

	public String extractStreet() {
		return street(address(false));
	}

	public String extractHouseNumber() {
		return houseNumber(address(false));
	}

	public String extractPostalCode() {
		Address address = address(false);
		return address != null ? address.getPostalCode() : null;
	}

	public String extractBillingCountry() {
		Address address = address(true);
		return address != null ? address.getCountry() : null;
	}

	public String extractBillingCity() {
		Address address = address(true);
		return address != null ? address.getCity() : null;
	}

	public String extractBillingStreet() {
		return street(address(true));
	}

	public String extractBillingHouseNumber() {
		return houseNumber(address(true));
	}

	public String extractBillingPostalCode() {
		Address address = address(true);
		return address != null ? address.getPostalCode() : null;
	}

	public String extractBillingCompany() {
		Address address = address(true);
		return address != null ? extension(address.getExtensionByUrl(EXT_COMPANY_NAME)) : null;
	}

	/**
	 * @return the Base64 data of the first photo
	 */
	public String extractPatientPhoto() {
		Attachment photo = patient.hasPhoto() ? patient.getPhotoFirstRep() : null;
		return photo != null && photo.hasData() ? photo.getDataElement().getValueAsString() : null;
	}

	private Address address(boolean billing) {
		for (Address address : patient.getAddress()) {
			if ((address.getType() == Address.AddressType.POSTAL) == billing)
				return address;
		}
		return null;
	}

	static String street(Address address) {
		return address != null && address.hasLine() ? address.getLine().get(0).getValue() : null;
	}

	static String houseNumber(Address address) {
		if (address == null || !address.hasLine())
			return null;
		return extension(address.getLine().get(0).getExtensionByUrl(EXT_HOUSE_NUMBER));
	}

	static String telecom(List<ContactPoint> telecoms, ContactPoint.ContactPointSystem system) {
		for (ContactPoint telecom : telecoms) {
			if (telecom.getSystem() == system)
				return telecom.getValue();
		}
		return null;
	}

	static String extension(Extension extension) {
		if (extension != null && extension.getValue() instanceof PrimitiveType)
			return ((PrimitiveType<?>) extension.getValue()).getValueAsString();
		return null;
	}
}
