package com.lanbelor.fhir.creator.dstu3.datatype;

import org.hl7.fhir.dstu3.model.CodeableConcept;
import org.hl7.fhir.dstu3.model.Coding;
import org.hl7.fhir.dstu3.model.Extension;
import org.hl7.fhir.dstu3.model.StringType;

/**
 * Builds FHIR STU3 {@link Extension}s. Each method returns null when there is no value to carry,
 * since an extension needs a value.
 */
public class ExtensionCreator {

	public static Extension createStringExtension(String url, String value) {
		if (value == null || value.length() == 0)
			return null;
		return new Extension(url, new StringType(value));
	}

	/**
	 * The value is a CodeableConcept with one coding of the given code and system (the system may
	 * be null).
	 */
	public static Extension createCodeableConceptExtension(String url, String code, String system) {
		if (code == null || code.length() == 0)
			return null;
		return new Extension(url, new CodeableConcept().addCoding(new Coding(system, code, null)));
	}
}
