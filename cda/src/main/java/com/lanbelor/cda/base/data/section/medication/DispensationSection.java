package com.lanbelor.cda.base.data.section.medication;

/**
 * The dispensation section (medication entries).
 */
public class DispensationSection extends MedicationBaseSection {

	public DispensationSection() {
		super("60590-7", "Medication dispensed");
	}
}
