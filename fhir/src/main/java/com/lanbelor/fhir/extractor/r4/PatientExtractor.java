package com.lanbelor.fhir.extractor.r4;

import java.util.Date;

import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.Extension;
import org.hl7.fhir.r4.model.Patient;

import com.lanbelor.fhir.creator.r4.PatientCreator;

/**
 * Reads the data of a FHIR R4 {@link Patient}, also from the extensions that {@link PatientCreator}
 * writes. Every method gives null where the patient lacks the data.
 */
public class PatientExtractor {

	private final Patient patient;

	public PatientExtractor(Patient patient) {
		this.patient = patient;
	}

	private String telecom(ContactPoint.ContactPointSystem system, ContactPoint.ContactPointUse use) {
		for (ContactPoint contactPoint : patient.getTelecom()) {
			if (contactPoint.getSystem() == system && contactPoint.getUse() == use)
				return contactPoint.getValue();
		}
		return null;
	}

	private static String code(CodeableConcept concept) {
		return concept == null || !concept.hasCoding() ? null : concept.getCodingFirstRep().getCode();
	}

	private String codeExtension(String url) {
		Extension extension = patient.getExtensionByUrl(url);
		return extension != null && extension.getValue() instanceof CodeableConcept ? code((CodeableConcept) extension.getValue()) : null;
	}

	private String complexCodeExtension(String url) {
		Extension extension = patient.getExtensionByUrl(url);
		if (extension == null)
			return null;
		Extension code = extension.getExtensionByUrl("code");
		return code != null && code.getValue() instanceof CodeableConcept ? code((CodeableConcept) code.getValue()) : null;
	}

	public String extractBusinessPhone() {
		return telecom(ContactPoint.ContactPointSystem.PHONE, ContactPoint.ContactPointUse.WORK);
	}

	public String extractBusinessEmail() {
		return telecom(ContactPoint.ContactPointSystem.EMAIL, ContactPoint.ContactPointUse.WORK);
	}

	public String extractHomePhone() {
		return telecom(ContactPoint.ContactPointSystem.PHONE, ContactPoint.ContactPointUse.HOME);
	}

	public String extractHomeEmail() {
		return telecom(ContactPoint.ContactPointSystem.EMAIL, ContactPoint.ContactPointUse.HOME);
	}

	/**
	 * The city of the birth place extension.
	 */
	public String extractBirthCity() {
		Extension extension = patient.getExtensionByUrl(PatientCreator.EXT_BIRTH_PLACE);
		return extension != null && extension.getValue() instanceof Address ? ((Address) extension.getValue()).getCity() : null;
	}

	/**
	 * True for a multiple birth given as indicator true or as birth order.
	 */
	public Boolean extractMultipleBirthIndicator() {
		if (patient.hasMultipleBirthBooleanType())
			return patient.getMultipleBirthBooleanType().getValue();
		if (patient.hasMultipleBirthIntegerType())
			return Boolean.TRUE;
		return null;
	}

	public Integer extractMultipleBirthOrderNumber() {
		return patient.hasMultipleBirthIntegerType() ? patient.getMultipleBirthIntegerType().getValue() : null;
	}

	/**
	 * True for a patient deceased by indicator or with a death date.
	 */
	public Boolean extractDeceasedInd() {
		if (patient.hasDeceasedBooleanType())
			return patient.getDeceasedBooleanType().getValue();
		if (patient.hasDeceasedDateTimeType())
			return Boolean.TRUE;
		return null;
	}

	public Date extractDeceasedTime() {
		return patient.hasDeceasedDateTimeType() ? patient.getDeceasedDateTimeType().getValue() : null;
	}

	public String extractMaritalStatusCode() {
		return patient.hasMaritalStatus() ? code(patient.getMaritalStatus()) : null;
	}

	public String extractReligiousAffiliation() {
		return codeExtension(PatientCreator.EXT_RELIGION);
	}

	public String extractPatientCitizenshipCode() {
		return complexCodeExtension(PatientCreator.EXT_CITIZENSHIP);
	}

	public String extractNationality() {
		return complexCodeExtension(PatientCreator.EXT_NATIONALITY);
	}

	/**
	 * The time of the resource's last update (meta.lastUpdated).
	 */
	public Date extractLastUpdateTime() {
		return patient.hasMeta() ? patient.getMeta().getLastUpdated() : null;
	}

	/**
	 * The v3 VeryImportantPersonType code of the importance extension.
	 */
	public String extractVIPCode() {
		return codeExtension(PatientCreator.EXT_IMPORTANCE);
	}

	/**
	 * The base64 data of the first photo.
	 */
	public String extractPatientPhoto() {
		return patient.hasPhoto() && patient.getPhotoFirstRep().hasData() ? patient.getPhotoFirstRep().getDataElement().getValueAsString() : null;
	}
}
