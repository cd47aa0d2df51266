package com.lanbelor.cda.base.data.section.medication;

/**
 * The prescription section (medication entries).
 */
public class PrescriptionSection extends MedicationBaseSection {

	public PrescriptionSection() {
		super("57828-6", "Prescriptions");
	}
}
