package com.lanbelor.hl7.mapping.segments;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.mapping.messages.HL7v2FhirConfiguration;
import com.lanbelor.hl7.mapping.segments.datatype.DateExtractor;
import com.lanbelor.hl7.mapping.segments.datatype.IdentifierExtractor;
import com.lanbelor.hl7.mapping.segments.datatype.PerformerExtractor;

import java.util.Hashtable;

import org.hl7.fhir.dstu3.model.DateTimeType;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Practitioner;
import org.hl7.fhir.dstu3.model.Reference;
import org.hl7.fhir.dstu3.model.ProcedureRequest;

/**
 * This converts the ORC segment to a FHIR {@link ProcedureRequest}.
 *
 */
public class ORCConverter {

	/**
	 * ORC-5 order status (HL7 table 0038); a code not listed leaves the status unset.
	 */
	private final static Hashtable<String, ProcedureRequest.ProcedureRequestStatus> REQUEST_STATUS_MAPPING = new Hashtable<>();

	static
	{
		REQUEST_STATUS_MAPPING.put("A", ProcedureRequest.ProcedureRequestStatus.ACTIVE);
		REQUEST_STATUS_MAPPING.put("CA", ProcedureRequest.ProcedureRequestStatus.CANCELLED);
		REQUEST_STATUS_MAPPING.put("CM", ProcedureRequest.ProcedureRequestStatus.COMPLETED);
		REQUEST_STATUS_MAPPING.put("DC", ProcedureRequest.ProcedureRequestStatus.CANCELLED);
		REQUEST_STATUS_MAPPING.put("ER", ProcedureRequest.ProcedureRequestStatus.ENTEREDINERROR);
		REQUEST_STATUS_MAPPING.put("HD", ProcedureRequest.ProcedureRequestStatus.SUSPENDED);
		REQUEST_STATUS_MAPPING.put("IP", ProcedureRequest.ProcedureRequestStatus.ACTIVE);
		REQUEST_STATUS_MAPPING.put("SC", ProcedureRequest.ProcedureRequestStatus.ACTIVE);
	}

	/**
	 * Placer and filler order numbers are appended in that order when present. The request of an
	 * order segment is always an order.
	 */
	public static void convert(Segment orc, ProcedureRequest holder, HL7v2FhirConfiguration configuration) throws HL7Exception {
		if (holder == null || orc == null)
			throw new IllegalArgumentException("ProcedureRequest and ORC should not be NULL!");

		holder.setIntent(ProcedureRequest.ProcedureRequestIntent.ORDER);

		// Process placer order number (ORC-2) and filler order number (ORC-3)
		Identifier placerOrderNumber = IdentifierExtractor.extractEIIdentifier(orc, 2, 0);
		if (placerOrderNumber != null)
			holder.addIdentifier(placerOrderNumber);
		Identifier fillerOrderNumber = IdentifierExtractor.extractEIIdentifier(orc, 3, 0);
		if (fillerOrderNumber != null)
			holder.addIdentifier(fillerOrderNumber);

		// Process placer group number (ORC-4)
		Identifier placerGroupNumber = IdentifierExtractor.extractEIIdentifier(orc, 4, 0);
		if (placerGroupNumber != null)
			holder.setRequisition(placerGroupNumber);

		// Process order status (ORC-5)
		if (Terser.get(orc, 5, 0, 1, 1) != null && REQUEST_STATUS_MAPPING.containsKey(Terser.get(orc, 5, 0, 1, 1)))
			holder.setStatus(REQUEST_STATUS_MAPPING.get(Terser.get(orc, 5, 0, 1, 1)));

		// Process date/time of transaction (ORC-9)
		DateTimeType authoredOn = DateExtractor.extractDateTime(orc, 9, 0);
		if (authoredOn != null)
			holder.setAuthoredOnElement(authoredOn);

		// Process ordering provider (ORC-12)
		Practitioner orderingProvider = PerformerExtractor.extractXPNPractitioner(orc, 12, 0, configuration);
		if (orderingProvider != null)
			holder.getRequester().setAgent(new Reference(orderingProvider));
	}
}
