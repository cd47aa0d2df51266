/*
 * Fills one Specimen, made with the builder, through setters that skip null arguments; getResource
 * returns that same instance, so later calls still change a Specimen already handed out.
 */
package com.lanbelor.fhir.creator.r4;

import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Period;
import org.hl7.fhir.r4.model.Specimen;

/**
 * Builds a FHIR R4 {@link Specimen} step by step; null values are left out.
 */
public class SpecimenCreator {

	private final Specimen specimen = new Specimen();

	public void addIdentifier(Identifier identifier) {
		if (identifier != null)
			specimen.addIdentifier(identifier);
	}

	public void setType(Coding type) {
		// Replaces any earlier type with a fresh concept that holds only this coding.
		if (type != null)
			specimen.setType(new CodeableConcept().addCoding(type));
	}

	public void setCollectionPeriod(Period period) {
		if (period != null)
			specimen.getCollection().setCollected(period);
	}

	public Specimen getResource() {
		return specimen;
	}
}
