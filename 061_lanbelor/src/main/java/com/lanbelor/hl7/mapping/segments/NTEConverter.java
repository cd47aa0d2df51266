/*
 * Copies the first component of NTE-3, the comment text, onto an Observation; a later call would
 * replace the comment rather than append to it.
 */
package com.lanbelor.hl7.mapping.segments;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.mapping.messages.HL7v2FhirConfiguration;

import org.hl7.fhir.dstu3.model.Observation;

public class NTEConverter {

	public static void convert(final Segment seg, final Observation holder, HL7v2FhirConfiguration configuration) throws HL7Exception {
		if (holder == null || seg == null)
			throw new IllegalArgumentException("Observation and NTE should not be NULL!");

		// Comment
		if (Terser.get(seg, 3, 0, 1, 1) != null)
			holder.setComment(Terser.get(seg, 3, 0, 1, 1));
			
	}
}
