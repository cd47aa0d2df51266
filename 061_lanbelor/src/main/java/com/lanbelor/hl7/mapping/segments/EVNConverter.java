/*
 * Copies an EVN segment onto a MessageHeader. The event reason code becomes a reason coding, and
 * each repetition of field 5 adds its identifier and name to the header's enterer target.
 */
package com.lanbelor.hl7.mapping.segments;

import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.mapping.messages.HL7v2FhirConfiguration;
import com.lanbelor.hl7.mapping.segments.datatype.IdentifierExtractor;
import com.lanbelor.hl7.mapping.segments.datatype.NameExtractor;

import org.hl7.fhir.dstu3.model.HumanName;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.MessageHeader;

public class EVNConverter {

	public static void convert(final Segment seg, final MessageHeader holder, HL7v2FhirConfiguration configuration) throws Exception {
		if (holder == null || seg == null)
			throw new IllegalArgumentException("Header and EVN should not be NULL!");

		// Get the event reason
		if (Terser.get(seg, 4, 0, 1, 1) != null)
			holder.getReason().addCoding().setCode(Terser.get(seg, 4, 0, 1, 1));

		// Every repetition adds to the same enterer target, so two operators give one Practitioner
		// with two identifiers and two names. The configuration is read only when field 5 has
		// repetitions.
		for (int i = 0; i < seg.getField(5).length; i++) {
			// Get the operator identifier
			Identifier operatorId = IdentifierExtractor.extractXPNIdentifier(seg, 5, i);
			// Get the operator name
			HumanName operatorName = NameExtractor.extractXPNName(seg, 5, i, configuration.getAcademicDegreePrefixes());
			if (operatorId != null)
				holder.getEntererTarget().addIdentifier(operatorId);
			if (operatorName != null)
				holder.getEntererTarget().addName(operatorName);
		}

	}
}
