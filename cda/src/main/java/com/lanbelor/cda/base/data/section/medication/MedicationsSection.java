package com.lanbelor.cda.base.data.section.medication;

/**
 * The medications section.
 */
public class MedicationsSection extends MedicationBaseSection {

	private MedicationCategory entryCategory;

	public MedicationsSection() {
		super("10160-0", "History of medication use");
	}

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
