/*
 * Fills a MessageHeader from an EVN segment. The first component of EVN-4 becomes a reason coding,
 * and each repetition of EVN-5 is read as an identifier and a name to build the enterer
 * Practitioner. A null segment or header raises IllegalArgumentException.
 */
package com.lanbelor.hl7.mapping.v2fhir.segments;

import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.mapping.v2fhir.messages.HL7v2FhirConfiguration;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.IdentifierExtractor;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.NameExtractor;

import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.MessageHeader;
import org.hl7.fhir.r4.model.Practitioner;

/**
 * This converts the EVN segment to a FHIR {@link MessageHeader}.
 *
 */
public class EVNConverter  {

	public static void convert(Segment seg, MessageHeader holder, HL7v2FhirConfiguration configuration) throws Exception {
		if (holder == null || seg == null)
			throw new IllegalArgumentException("Header and EVN should not be NULL!");
					
		// Process event reason code
		if (Terser.get(seg, 4,  0, 1, 1) != null)
		{
			holder.getReason().addCoding().setCode(Terser.get(seg, 4,  0, 1, 1));
						
		}
		
		// Process operator information
		Practitioner practitioner = null;
		// Each repetition that has an identifier or a name builds a new Practitioner and replaces
		// the enterer. With two named repetitions the second is kept, while a repetition with
		// neither leaves the earlier one in place.
		for(int i = 0; i < seg.getField(5).length; i++) {
			
			Identifier operatorId = IdentifierExtractor.extractXPNIdentifier(seg, 5, i);
			HumanName operatorName = NameExtractor.extractXPNName(seg, 5, i, configuration.getAcademicDegreePrefixes());
			
			if (operatorId != null || operatorName != null)
			{
				practitioner = new Practitioner();
				if (operatorId != null)
					practitioner.addIdentifier(operatorId);
				if (operatorName != null)
					practitioner.addName(operatorName);
				holder.setEntererTarget(practitioner);
			}
		}
	}
}
