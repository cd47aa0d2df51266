package com.lanbelor.hl7.mapping.v2fhir.segments;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;

import com.lanbelor.hl7.mapping.v2fhir.messages.HL7v2FhirConfiguration;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.NameExtractor;

import java.util.List;

import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.BooleanType;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.DateTimeType;
import org.hl7.fhir.r4.model.Extension;
import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.IntegerType;
import org.hl7.fhir.r4.model.Patient;

/**
 * This converts the PID segment to a FHIR {@link Patient}, field by field through {@link PIDExtractor}.
 *
 */
public class PIDConverter {

	/**
	 * Values are added to what the patient already holds; absent fields leave it untouched.
	 */
	public static void convert(Segment pid, Patient patient, HL7v2FhirConfiguration configuration) throws HL7Exception {
		if (patient == null || pid == null)
			throw new IllegalArgumentException("Patient and PID should not be NULL!");

		// Process identifiers: PID-3, then the account number (PID-18) and the social security number (PID-19)
		for (Identifier id : PIDExtractor.extractPatientIDs(pid))
			patient.addIdentifier(id);
		Identifier accountNumber = PIDExtractor.extractPatientAccountNumber(pid, configuration.getAccountNumberRoot());
		if (accountNumber != null)
			patient.addIdentifier(accountNumber);
		Identifier socialSecurityNumber = PIDExtractor.extractSocialSecurityNumber(pid, configuration.getSocialSecurityNumberRoot());
		if (socialSecurityNumber != null)
			patient.addIdentifier(socialSecurityNumber);

		// Process names (PID-5)
		for (HumanName name : NameExtractor.extractPatientNames(pid, 5, configuration.getAcademicDegreePrefixes()))
			patient.addName(name);

		addExtension(patient, PIDExtractor.extractMothersMaidenName(pid));

		// Process birth date and gender
		if (PIDExtractor.extratBirthTime(pid) != null)
			patient.setBirthDateElement(PIDExtractor.extratBirthTime(pid));
		if (PIDExtractor.extractGender(pid) != null)
			patient.setGender(PIDExtractor.extractGender(pid));

		// Process addresses and telecom
		for (Address address : PIDExtractor.extractAddress(pid))
			patient.addAddress(address);
		for (ContactPoint contactPoint : PIDExtractor.extractTelecom(pid, configuration.isUseMutipleFields(), configuration.isUseUnformattedTelephoneNumber()))
			patient.addTelecom(contactPoint);

		Patient.PatientCommunicationComponent language = PIDExtractor.extractLanguage(pid);
		if (language != null)
			patient.addCommunication(language);

		if (PIDExtractor.extractMaritalStatus(pid) != null)
			patient.setMaritalStatus(PIDExtractor.extractMaritalStatus(pid));

		addExtension(patient, PIDExtractor.extractReligiousAffiliation(pid));
		addExtension(patient, PIDExtractor.extractBirthPlace(pid));

		// Process multiple birth: the birth order (PID-25) says more than the indicator (PID-24)
		IntegerType birthOrder = PIDExtractor.extractBirthOrder(pid);
		BooleanType multipleBirth = PIDExtractor.extractMultipleBirthIndicator(pid);
		if (birthOrder != null)
			patient.setMultipleBirth(birthOrder);
		else if (multipleBirth != null)
			patient.setMultipleBirth(multipleBirth);

		addExtensions(patient, PIDExtractor.extractCitizenship(pid));
		addExtensions(patient, PIDExtractor.extractNationality(pid));

		// Process death: the time (PID-29) says more than the indicator (PID-30)
		DateTimeType deceasedTime = PIDExtractor.extractDeceasedTime(pid);
		BooleanType deceased = PIDExtractor.extractDeceasedIndicator(pid);
		if (deceasedTime != null)
			patient.setDeceased(deceasedTime);
		else if (deceased != null)
			patient.setDeceased(deceased);
	}

	private static void addExtension(Patient patient, Extension extension) {
		if (extension != null)
			patient.addExtension(extension);
	}

	private static void addExtensions(Patient patient, List<Extension> extensions) {
		if (extensions != null)
			extensions.forEach(x -> addExtension(patient, x));
	}
}
