package com.lanbelor.fhir.creator.r4.datatype;

import org.hl7.fhir.r4.model.Identifier;

/**
 * Builds FHIR R4 {@link Identifier}s.
 */
public class IdentifierCreator {

	/**
	 * @return an identifier with the given system and value, or null when both are empty.
	 */
	public static Identifier createIdentifier(String system, String value) {
		return createIdentifier(system, value, null);
	}

	/**
	 * @return an identifier with the given system, value and use, or null when all are empty.
	 */
	public static Identifier createIdentifier(String system, String value, Identifier.IdentifierUse use) {
		Identifier ret = new Identifier();
		ret.setSystem(system);
		ret.setValue(value);
		if (use != null)
			ret.setUse(use);
		return ret.isEmpty() ? null : ret;
	}
}
