package com.lanbelor.cda.base.data.section.medication;

/**
 * The admission medication history section (medication entries).
 */
public class AdmissionMedicationHistorySection extends MedicationBaseSection {

	public AdmissionMedicationHistorySection() {
		super("42346-7", "Medications on admission");
	}
}
