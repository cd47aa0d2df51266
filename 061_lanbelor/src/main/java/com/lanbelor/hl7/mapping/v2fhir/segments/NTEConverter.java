/*
 * Adds the first component of NTE-3 as a note on an Observation. Nothing is added when that value
 * is absent, and a null segment or observation raises IllegalArgumentException.
 */
package com.lanbelor.hl7.mapping.v2fhir.segments;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.mapping.v2fhir.messages.HL7v2FhirConfiguration;

import org.hl7.fhir.r4.model.Observation;

/**
 * This converts the NTE segment to a FHIR Observation.
 *
 */
public class NTEConverter  {

	public static void convert(Segment seg, Observation holder, HL7v2FhirConfiguration configuration) throws HL7Exception {				
		if (holder == null || seg == null)
			throw new IllegalArgumentException("Observation and NTE should not be NULL!");
		
		if (Terser.get(seg, 3, 0, 1, 1) != null)
			holder.addNote().setText(Terser.get(seg, 3, 0, 1, 1));
	}
}
