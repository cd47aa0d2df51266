/*
 * Fills one R4 DiagnosticReport held by the instance; getResource returns that same report, so
 * later calls still change it.
 */
package com.lanbelor.fhir.creator.r4;

import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.DiagnosticReport;

/**
 * Builds a FHIR R4 {@link DiagnosticReport} step by step.
 */
public class DiagnosticReportCreator {

	private final DiagnosticReport report = new DiagnosticReport();

	public void setCode(CodeableConcept code) {
		report.setCode(code);
	}

	public void addCategory(CodeableConcept category) {
		if (category != null)
			report.addCategory(category);
	}

	/**
	 * Each conclusion code is wrapped in its own CodeableConcept of one coding; a null code, like
	 * a null category, adds nothing.
	 */
	public void addConclusionCode(Coding code) {
		if (code != null)
			report.addConclusionCode(new CodeableConcept().addCoding(code));
	}

	public DiagnosticReport getResource() {
		return report;
	}
}
