/*
 * Copies MSH values into a MessageHeader. MSH-3 and MSH-24 feed the source name and endpoint,
 * MSH-5 and MSH-25 feed the first destination, and MSH-10 becomes the header id. Each value is
 * read from the first repetition, component and subcomponent, and absent values are skipped.
 */
package com.lanbelor.hl7.mapping.v2fhir.segments;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.mapping.v2fhir.messages.HL7v2FhirConfiguration;

import org.hl7.fhir.r4.model.MessageHeader;

/**
 * This converts the MSH segment to a FHIR {@link MessageHeader}.
 *
 */
public class MSHConverter  {

	public static void convert(Segment seg, MessageHeader holder, HL7v2FhirConfiguration configuration) throws HL7Exception {
				
		if (holder == null || seg == null)
			throw new IllegalArgumentException("Header and MSH should not be NULL!");
		
		if (Terser.get(seg, 3, 0, 1, 1) != null)	
			holder.getSource().setName(Terser.get(seg, 3, 0, 1, 1));
		// getDestinationFirstRep creates a destination when none exists, so MSH-5 and MSH-25 land
		// on the same destination entry.
		if (Terser.get(seg, 5, 0, 1, 1) != null)	
			holder.getDestinationFirstRep().setName(Terser.get(seg, 5, 0, 1, 1));
		if (Terser.get(seg, 10, 0, 1, 1) != null)	
			holder.setId(Terser.get(seg, 10, 0, 1, 1));
		if (Terser.get(seg, 24, 0, 1, 1) != null)	
			holder.getSource().setEndpoint(Terser.get(seg, 24, 0, 1, 1));
		if (Terser.get(seg, 25, 0, 1, 1) != null)	
			holder.getDestinationFirstRep().setEndpoint(Terser.get(seg, 25, 0, 1, 1));
	}
}
