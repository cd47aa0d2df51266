/*
 * Fills a MessageHeader from MSH fields. The sending application and network address go to source,
 * and the receiving application and address go to the first destination. The message date/time
 * becomes the timestamp, and the control ID becomes the header id.
 */
package com.lanbelor.hl7.mapping.segments;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.mapping.messages.HL7v2FhirConfiguration;
import com.lanbelor.hl7.mapping.segments.datatype.DateExtractor;

import java.util.Date;

import org.hl7.fhir.dstu3.model.MessageHeader;

public class MSHConverter {

	public static void convert(final Segment seg, final MessageHeader holder, HL7v2FhirConfiguration configuration) throws HL7Exception {
		if (holder == null || seg == null)
			throw new IllegalArgumentException("Header and MSH should not be NULL!");
		
		if (Terser.get(seg, 3, 0, 1, 1) != null)
			holder.getSource().setName(Terser.get(seg, 3, 0, 1, 1));
		// getDestinationFirstRep returns the same first destination for both MSH-5 and MSH-25, so
		// the name and the endpoint land on one entry.
		if (Terser.get(seg, 5, 0, 1, 1) != null)
			holder.getDestinationFirstRep().setName(Terser.get(seg, 5, 0, 1, 1));
		if (Terser.get(seg, 7, 0, 1, 1) != null) {
			holder.setTimestamp((Date)
					DateExtractor.extractDate(seg, 7, 0).getValue());
		}
		if (Terser.get(seg, 10, 0, 1, 1) != null)
			holder.setId(Terser.get(seg, 10, 0, 1, 1));
		if (Terser.get(seg, 24, 0, 1, 1) != null)
			holder.getSource().setEndpoint(Terser.get(seg, 24, 0, 1, 1));
		if (Terser.get(seg, 25, 0, 1, 1) != null)
			holder.getDestinationFirstRep().setEndpoint(Terser.get(seg, 25, 0, 1, 1));
	}
}
