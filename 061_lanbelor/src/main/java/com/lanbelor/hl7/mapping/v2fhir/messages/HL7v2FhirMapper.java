package com.lanbelor.hl7.mapping.v2fhir.messages;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;

import org.hl7.fhir.r4.model.Bundle;

/**
 * Maps a HL7 message to FHIR. Use this as a base class for implementing different messages conversion logic.
 *
 */
public abstract class HL7v2FhirMapper {

	/**
	 * May be null, because the constructor does not check it; subclasses check it when converting.
	 */
	protected HL7v2FhirConfiguration configuration;
	
	public HL7v2FhirMapper(HL7v2FhirConfiguration configuration) {
		this.configuration = configuration;
	}
	
	/**
	 * Convert the given HL7 message to a FHIR bundle.
	 * @param message - the HL7 message.
	 * @return a FHIR bundle - the bundle will hold a message header and the transformed resources.
	 */
	public abstract Bundle convert(Message message) throws HL7Exception;
}
