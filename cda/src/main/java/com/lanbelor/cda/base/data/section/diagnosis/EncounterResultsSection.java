package com.lanbelor.cda.base.data.section.diagnosis;

/**
 * The encounter results section (diagnosis entries).
 */
public class EncounterResultsSection extends DiagnosisBaseSection {

	public EncounterResultsSection() {
		super("29548-5", "Diagnosis");
	}
}
