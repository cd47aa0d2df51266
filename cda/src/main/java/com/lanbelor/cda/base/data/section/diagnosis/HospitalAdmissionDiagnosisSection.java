package com.lanbelor.cda.base.data.section.diagnosis;

/**
 * The hospital admission diagnosis section (diagnosis entries).
 */
public class HospitalAdmissionDiagnosisSection extends DiagnosisBaseSection {

	public HospitalAdmissionDiagnosisSection() {
		super("46241-6", "Hospital admission diagnosis");
	}
}
