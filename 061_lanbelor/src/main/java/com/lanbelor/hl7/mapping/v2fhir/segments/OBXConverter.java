package com.lanbelor.hl7.mapping.v2fhir.segments;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.mapping.v2fhir.messages.HL7v2FhirConfiguration;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.CodeExtractor;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.DateExtractor;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.PerformerExtractor;

import java.math.BigDecimal;
import java.util.Hashtable;

import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.DateTimeType;
import org.hl7.fhir.r4.model.Observation;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.Quantity;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.StringType;

/**
 * This converts the OBX segment to a FHIR {@link Observation}.
 *
 */
public class OBXConverter {

	/**
	 * OBX-11 observation result status (HL7 table 0085); a code not listed leaves the status unset.
	 */
	private final static Hashtable<String, Observation.ObservationStatus> OBSERVATION_STATUS_MAPPING = new Hashtable<>();

	static
	{
		OBSERVATION_STATUS_MAPPING.put("C", Observation.ObservationStatus.CORRECTED);
		OBSERVATION_STATUS_MAPPING.put("D", Observation.ObservationStatus.ENTEREDINERROR);
		OBSERVATION_STATUS_MAPPING.put("F", Observation.ObservationStatus.FINAL);
		OBSERVATION_STATUS_MAPPING.put("I", Observation.ObservationStatus.REGISTERED);
		OBSERVATION_STATUS_MAPPING.put("P", Observation.ObservationStatus.PRELIMINARY);
		OBSERVATION_STATUS_MAPPING.put("R", Observation.ObservationStatus.PRELIMINARY);
		OBSERVATION_STATUS_MAPPING.put("W", Observation.ObservationStatus.ENTEREDINERROR);
		OBSERVATION_STATUS_MAPPING.put("X", Observation.ObservationStatus.CANCELLED);
	}

	/**
	 * Responsible observers (OBX-16) become performer references holding the Practitioner
	 * resources themselves; the caller gives them ids and bundle entries.
	 */
	public static void convert(Segment obx, Observation observation, HL7v2FhirConfiguration configuration) throws HL7Exception {
		if (observation == null || obx == null)
			throw new IllegalArgumentException("Observation and OBX should not be NULL!");

		// Process observation identifier (OBX-3)
		CodeableConcept code = CodeExtractor.extractCode(obx, 3, 0);
		if (code != null)
			observation.setCode(code);

		// Process value (OBX-5) by its value type (OBX-2): numbers with their units (OBX-6), coded
		// values, dates; anything else as text
		String valueType = Terser.get(obx, 2, 0, 1, 1);
		String value = Terser.get(obx, 5, 0, 1, 1);
		if (value != null)
		{
			if ("NM".equals(valueType) && isNumber(value))
			{
				Quantity quantity = new Quantity();
				quantity.setValue(new BigDecimal(value.trim()));
				quantity.setCode(Terser.get(obx, 6, 0, 1, 1));
				quantity.setUnit(Terser.get(obx, 6, 0, 2, 1) != null ? Terser.get(obx, 6, 0, 2, 1) : Terser.get(obx, 6, 0, 1, 1));
				observation.setValue(quantity);
			}
			else if ("CE".equals(valueType) || "CWE".equals(valueType))
				observation.setValue(CodeExtractor.extractCode(obx, 5, 0));
			else if ("DT".equals(valueType) || "TS".equals(valueType) || "DTM".equals(valueType))
				observation.setValue(DateExtractor.extractDateTime(obx, 5, 0));
			else
				observation.setValue(new StringType(value));
		}

		// Process reference range (OBX-7)
		if (Terser.get(obx, 7, 0, 1, 1) != null)
			observation.addReferenceRange().setText(Terser.get(obx, 7, 0, 1, 1));

		// Process abnormal flags (OBX-8), one interpretation per repetition
		for (int i = 0; i < obx.getField(8).length; i++)
		{
			CodeableConcept interpretation = CodeExtractor.extractCode(obx, 8, i);
			if (interpretation != null)
				observation.addInterpretation(interpretation);
		}

		// Process result status (OBX-11)
		if (Terser.get(obx, 11, 0, 1, 1) != null && OBSERVATION_STATUS_MAPPING.containsKey(Terser.get(obx, 11, 0, 1, 1)))
			observation.setStatus(OBSERVATION_STATUS_MAPPING.get(Terser.get(obx, 11, 0, 1, 1)));

		// Process date/time of the observation (OBX-14)
		DateTimeType effective = DateExtractor.extractDateTime(obx, 14, 0);
		if (effective != null)
			observation.setEffective(effective);

		// Process responsible observers (OBX-16)
		for (int i = 0; i < obx.getField(16).length; i++)
		{
			Practitioner practitioner = PerformerExtractor.extractXPNPractitioner(obx, 16, i, configuration);
			if (practitioner != null)
				observation.addPerformer(new Reference(practitioner));
		}

		// Process observation method (OBX-17)
		CodeableConcept method = CodeExtractor.extractCode(obx, 17, 0);
		if (method != null)
			observation.setMethod(method);
	}

	private static boolean isNumber(String value) {
		try {
			new BigDecimal(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
