package com.lanbelor.cda.base.data.section.medication;

import com.lanbelor.cda.base.data.entry.Medication;

/**
 * The medications section.
 */
public class MedicationsSection extends MedicationBaseSection {

	private MedicationCategory entryCategory;

	/**
	 * The category of the medications, null when the section gives none.
	 */
	public MedicationCategory getEntryCategory() {
		return entryCategory;
	}

	public void setEntryCategory(MedicationCategory entryCategory) {
		this.entryCategory = entryCategory;
	}
}
