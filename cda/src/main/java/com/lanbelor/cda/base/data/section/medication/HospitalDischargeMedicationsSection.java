package com.lanbelor.cda.base.data.section.medication;

/**
 * The hospital discharge medications section.
 */
public class HospitalDischargeMedicationsSection extends MedicationBaseSection {

	private MedicationCategory entryCategory;

	public HospitalDischargeMedicationsSection() {
		super("10183-2", "Hospital discharge medications");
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
