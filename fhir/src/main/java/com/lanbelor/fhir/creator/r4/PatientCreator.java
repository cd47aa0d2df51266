/*
 * Collects patient data into one R4 Patient held by the instance: the add methods append
 * identifiers, names, addresses, contact points, extensions or photos, and the set methods replace
 * a single element. Names, identifiers and addresses are built by the datatype creators, and when
 * they return null nothing is added. getResource hands out that same patient, and validate checks
 * its current state with a strict JSON round trip through a FHIR context shared by all instances.
 */
package com.lanbelor.fhir.creator.r4;

import java.util.Date;
import java.util.List;

import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.Attachment;
import org.hl7.fhir.r4.model.BooleanType;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.DateTimeType;
import org.hl7.fhir.r4.model.Enumerations;
import org.hl7.fhir.r4.model.Extension;
import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.IntegerType;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Resource;
import org.hl7.fhir.r4.model.StringType;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.parser.IParser;
import ca.uhn.fhir.parser.StrictErrorHandler;

import com.lanbelor.fhir.creator.r4.datatype.AddressCreator;
import com.lanbelor.fhir.creator.r4.datatype.ExtensionCreator;
import com.lanbelor.fhir.creator.r4.datatype.IdentifierCreator;
import com.lanbelor.fhir.creator.r4.datatype.NameCreator;

/**
 * Builds a FHIR R4 {@link Patient} step by step. Data that the Patient resource has no element for
 * goes into the HL7 extensions: birth place, citizenship, nationality, religion, importance (VIP).
 */
public class PatientCreator {

	/**
	 * Birth place carries an Address, religion and importance a CodeableConcept, and citizenship
	 * and nationality a nested "code" extension.
	 */
	public static final String EXT_BIRTH_PLACE = "http://hl7.org/fhir/StructureDefinition/patient-birthPlace";
	public static final String EXT_CITIZENSHIP = "http://hl7.org/fhir/StructureDefinition/patient-citizenship";
	public static final String EXT_NATIONALITY = "http://hl7.org/fhir/StructureDefinition/patient-nationality";
	public static final String EXT_RELIGION = "http://hl7.org/fhir/StructureDefinition/patient-religion";
	public static final String EXT_IMPORTANCE = "http://hl7.org/fhir/StructureDefinition/patient-importance";
	/** Qualifier of a name part (ISO 21090); "AC" marks an academic degree. */
	public static final String EXT_EN_QUALIFIER = "http://hl7.org/fhir/StructureDefinition/iso21090-EN-qualifier";
	public static final String QUALIFIER_ACADEMIC = "AC";
	/** Code system of the importance codes (v3 VeryImportantPersonType). */
	public static final String CS_VIP = "http://terminology.hl7.org/CodeSystem/v3-VeryImportantPersonType";

	/**
	 * Created on first use by context() and shared by every instance; only validate uses it.
	 */
	private static FhirContext context;

	private final Patient patient = new Patient();

	/**
	 * Synchronized so that concurrent first calls build a single context; later calls return the
	 * same one.
	 */
	private static synchronized FhirContext context() {
		if (context == null) {
			context = FhirContext.forR4();
		}
		return context;
	}

	public void addPatientIdentifier(String system, String value, Identifier.IdentifierUse use) {
		Identifier identifier = IdentifierCreator.createIdentifier(system, value, use);
		if (identifier != null)
			patient.addIdentifier(identifier);
	}

	/**
	 * Adds a name of a family and a given name (see {@link NameCreator}).
	 */
	public void addPatientName(String family, String given, HumanName.NameUse use) {
		// The six nulls leave out middle name, suffix, prefix, degree, text and the degree list,
		// so only family, given and use reach the creator.
		addPatientName(family, given, null, null, null, null, null, null, use);
	}

	/**
	 * Adds a name (see {@link NameCreator}); an academic degree is marked with the EN qualifier AC.
	 */
	public void addPatientName(String family, String given, String middle, String suffix, String prefix, String degree, String text,
			List<String> academicDegreePrefixes, HumanName.NameUse use) {
		HumanName name = NameCreator.createName(family, given, middle, suffix, prefix, degree, text, academicDegreePrefixes, use);
		if (name == null)
			return;
		if (degree != null && degree.length() > 0) {
			// Picks the list the same way the degree list decides: the prefixes when
			// academicDegreePrefixes contains the degree, else the suffixes.
			List<StringType> parts = academicDegreePrefixes != null && academicDegreePrefixes.contains(degree) ? name.getPrefix() : name.getSuffix();
			// The last entry of that list is tagged with the qualifier AC; for example degree "MD"
			// with an empty list selects the suffixes, and their last entry gets the tag.
			parts.get(parts.size() - 1).addExtension(EXT_EN_QUALIFIER, new org.hl7.fhir.r4.model.CodeType(QUALIFIER_ACADEMIC));
		}
		patient.addName(name);
	}

	public void addPatientAddress(String streetAddressLine, String city, String state, String postalCode, String country, Address.AddressUse use) {
		Address address = AddressCreator.createAddress(streetAddressLine, city, state, postalCode, country, use);
		if (address != null)
			patient.addAddress(address);
	}

	public void addPatientPhone(String number, ContactPoint.ContactPointUse use) {
		patient.addTelecom(new ContactPoint().setSystem(ContactPoint.ContactPointSystem.PHONE).setValue(number).setUse(use));
	}

	public void addPatientEmail(String email, ContactPoint.ContactPointUse use) {
		patient.addTelecom(new ContactPoint().setSystem(ContactPoint.ContactPointSystem.EMAIL).setValue(email).setUse(use));
	}

	public void setPatientGender(Enumerations.AdministrativeGender gender) {
		patient.setGender(gender);
	}

	public void setPatientBirthDate(Date birthDate) {
		patient.setBirthDate(birthDate);
	}

	/**
	 * The birth place is an address of the city.
	 */
	public void addPatientBirthPlace(String city) {
		patient.addExtension(EXT_BIRTH_PLACE, new Address().setCity(city));
	}

	public void setPatientBirthOrder(Integer order) {
		// multipleBirth is a choice element: this integer and the boolean of
		// setPatientMultipleBirthIndicator replace each other, so the last call wins.
		patient.setMultipleBirth(new IntegerType(order));
	}

	public void setPatientMultipleBirthIndicator(boolean multipleBirth) {
		patient.setMultipleBirth(new BooleanType(multipleBirth));
	}

	public void setPatientDeathDate(Date deathDate) {
		// deceased is also a choice element; this date and the boolean of setPatientDeathIndicator
		// replace each other.
		patient.setDeceased(new DateTimeType(deathDate));
	}

	public void setPatientDeathIndicator(boolean deceased) {
		patient.setDeceased(new BooleanType(deceased));
	}

	public void setPatientMaritalStatus(String code) {
		// The coding has a code but no system.
		patient.setMaritalStatus(new CodeableConcept().addCoding(new Coding(null, code, null)));
	}

	public void addPatientReligiousAffiliation(String code) {
		patient.addExtension(ExtensionCreator.createCodeableConceptExtension(EXT_RELIGION, code, null));
	}

	public void addPatientCitizenship(String code) {
		// Citizenship and nationality use a complex extension: an outer extension of the URL
		// holding a nested "code" extension with the CodeableConcept.
		addComplexCodeExtension(EXT_CITIZENSHIP, code);
	}

	public void addPatientNationality(String code) {
		addComplexCodeExtension(EXT_NATIONALITY, code);
	}

	private void addComplexCodeExtension(String url, String code) {
		// A null or empty code adds no outer extension.
		if (code == null || code.length() == 0)
			return;
		Extension extension = new Extension(url);
		extension.addExtension(ExtensionCreator.createCodeableConceptExtension("code", code, null));
		patient.addExtension(extension);
	}

	public void addPatientLanguageCommunication(String language) {
		patient.addCommunication().setLanguage(new CodeableConcept().addCoding(new Coding(null, language, null)));
	}

	/**
	 * @param vipCode a v3 VeryImportantPersonType code, as VIP or BM
	 */
	public void addPatientVIPCode(String vipCode) {
		// Unlike religion, the coding here carries the VIP code system.
		patient.addExtension(ExtensionCreator.createCodeableConceptExtension(EXT_IMPORTANCE, vipCode, CS_VIP));
	}

	public void addPatientPhoto(String base64Photo) {
		Attachment photo = new Attachment();
		// The photo holds only the base64 data; no content type or title is set.
		photo.setDataElement(new org.hl7.fhir.r4.model.Base64BinaryType(base64Photo));
		patient.addPhoto(photo);
	}

	/**
	 * Whether the patient is well formed: it is written as JSON and read back with a strict parser,
	 * which rejects unknown or malformed content (as an invalid date or code).
	 */
	public boolean validate() {
		try {
			// The strict parser below is a second instance, so its error handler does not affect
			// this encoding parser.
			IParser parser = context().newJsonParser();
			String json = parser.encodeResourceToString(patient);
			IParser strict = context().newJsonParser().setParserErrorHandler(new StrictErrorHandler());
			// Any parse error, or any exception while encoding, ends in false; the parsed result
			// is discarded.
			strict.parseResource(Patient.class, json);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public Resource getResource() {
		// Returns the live patient, not a copy; later calls on this creator still change it.
		return patient;
	}
}
