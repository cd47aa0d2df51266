package com.lanbelor.cda.base.data.section.medication;

/**
 * Where the medications of a section are taken (the FHIR medication statement category codes).
 */
public enum MedicationCategory {
	inpatient, outpatient, community, patientspecified
}
