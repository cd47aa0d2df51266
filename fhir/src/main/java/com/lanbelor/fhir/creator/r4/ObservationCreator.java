package com.lanbelor.fhir.creator.r4;

import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.Observation;
import org.hl7.fhir.r4.model.Quantity;
import org.hl7.fhir.r4.model.Reference;

/**
 * Builds a FHIR R4 {@link Observation} step by step.
 */
public class ObservationCreator {

	private final Observation observation = new Observation();

	/**
	 * The value as a quantity; a reference range is added when a low or a high bound is given.
	 */
	public void setValue(double value, String unit, Double low, Double high) {
		observation.setValue(new Quantity().setValue(value).setUnit(unit));
		if (low != null || high != null) {
			Observation.ObservationReferenceRangeComponent range = observation.addReferenceRange();
			if (low != null)
				range.setLow(new Quantity().setValue(low).setUnit(unit));
			if (high != null)
				range.setHigh(new Quantity().setValue(high).setUnit(unit));
		}
	}

	public void addCategory(Coding category) {
		if (category != null)
			observation.addCategory(new CodeableConcept().addCoding(category));
	}

	public void setCode(CodeableConcept code) {
		observation.setCode(code);
	}

	public void setDerivedFrom(Reference reference) {
		observation.addDerivedFrom(reference);
	}

	public Observation getResource() {
		return observation;
	}
}
