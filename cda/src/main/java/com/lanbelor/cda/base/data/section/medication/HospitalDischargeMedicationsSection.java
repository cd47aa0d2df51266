package com.lanbelor.cda.base.data.section.medication;

import com.lanbelor.cda.base.data.entry.Medication;
import com.lanbelor.cda.base.data.section.base.Section;

import java.util.ArrayList;

/**
 * The hospital discharge medications section.
 */
public class HospitalDischargeMedicationsSection extends Section {

	private ArrayList<Medication> entryList = new ArrayList<>();
	private MedicationCategory entryCategory;

	public ArrayList<Medication> getEntryList() {
		return entryList;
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
