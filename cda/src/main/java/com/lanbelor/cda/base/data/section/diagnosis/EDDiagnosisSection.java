package com.lanbelor.cda.base.data.section.diagnosis;

/**
 * The ED diagnosis section (diagnosis entries).
 */
public class EDDiagnosisSection extends DiagnosisBaseSection {

	public EDDiagnosisSection() {
		super("11301-9", "ED diagnosis");
	}
}
