/*
 * Abstract base that fixes the entry type to Diagnosis; each subclass passes its own LOINC code
 * and display, while the no-argument constructor leaves the section code null.
 */
package com.lanbelor.cda.base.data.section.diagnosis;

import com.lanbelor.cda.base.data.entry.Diagnosis;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The diagnosis base section (diagnosis entries).
 */
public abstract class DiagnosisBaseSection extends EntrySection<Diagnosis> {

	protected DiagnosisBaseSection() {
	}

	protected DiagnosisBaseSection(String loincCode, String display) {
		super(loincCode, display);
	}
}
