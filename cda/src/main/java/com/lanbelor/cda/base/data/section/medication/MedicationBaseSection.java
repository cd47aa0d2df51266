package com.lanbelor.cda.base.data.section.medication;

import com.lanbelor.cda.base.data.entry.Medication;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * A section of medication entries (substance administrations): the medications, admission, discharge, administered,
 * prescription, dispense and advice sections.
 */
public abstract class MedicationBaseSection extends EntrySection<Medication> {

	protected MedicationBaseSection() {
	}

	protected MedicationBaseSection(String loincCode, String display) {
		super(loincCode, display);
	}
}
