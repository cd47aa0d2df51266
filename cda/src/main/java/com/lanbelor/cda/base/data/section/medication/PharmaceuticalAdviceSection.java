package com.lanbelor.cda.base.data.section.medication;

/**
 * The pharmaceutical advice section (medication entries).
 */
public class PharmaceuticalAdviceSection extends MedicationBaseSection {

	public PharmaceuticalAdviceSection() {
		super("61357-0", "Medication pharmaceutical advice");
	}
}
