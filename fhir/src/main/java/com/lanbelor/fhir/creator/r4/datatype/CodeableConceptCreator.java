package com.lanbelor.fhir.creator.r4.datatype;

import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Coding;

/**
 * Creates R4 CodeableConcepts.
 */
public class CodeableConceptCreator
{
	/**
	 * A concept of one coding.
	 */
	public static CodeableConcept createCodeableConcept(Coding coding)
	{
		CodeableConcept cc = new CodeableConcept();
		if (coding != null) cc.addCoding(coding);
		return cc;
	}
}
