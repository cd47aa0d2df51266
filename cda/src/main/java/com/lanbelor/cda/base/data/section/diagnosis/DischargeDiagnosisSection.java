package com.lanbelor.cda.base.data.section.diagnosis;

/**
 * The discharge diagnosis section (diagnosis entries).
 */
public class DischargeDiagnosisSection extends DiagnosisBaseSection {

	public DischargeDiagnosisSection() {
		super("11535-2", "Hospital discharge diagnosis");
	}
}
