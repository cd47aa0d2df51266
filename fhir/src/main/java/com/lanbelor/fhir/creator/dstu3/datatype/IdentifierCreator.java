package com.lanbelor.fhir.creator.dstu3.datatype;

import org.hl7.fhir.dstu3.model.Identifier;

/**
 * Builds FHIR STU3 {@link Identifier}s.
 */
public class IdentifierCreator {

	/**
	 * @return an identifier with the given system and value, or null when both are empty.
	 */
	public static Identifier createIdentifier(String system, String value) {
		Identifier ret = new Identifier();
		ret.setSystem(system);
		ret.setValue(value);
		return ret.isEmpty() ? null : ret;
	}
}
