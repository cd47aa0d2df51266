/*
 * Base for converters that turn one parsed HL7 v2 message into a FHIR DSTU3 Bundle, keeping the
 * configuration for subclasses.
 */
package com.lanbelor.hl7.mapping.messages;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;

import org.hl7.fhir.dstu3.model.Bundle;

public abstract class HL7v2FhirMapper {
	
	protected HL7v2FhirConfiguration configuration;
	
	public HL7v2FhirMapper(HL7v2FhirConfiguration configuration) {
		this.configuration = configuration;
	}
	
	public abstract Bundle convert(Message msg) throws HL7Exception;

}
