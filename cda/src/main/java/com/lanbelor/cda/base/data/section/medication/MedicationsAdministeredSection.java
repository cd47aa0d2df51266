package com.lanbelor.cda.base.data.section.medication;

/**
 * The medications administered section (medication entries).
 */
public class MedicationsAdministeredSection extends MedicationBaseSection {

	public MedicationsAdministeredSection() {
		super("18610-6", "Medication administered");
	}
}
