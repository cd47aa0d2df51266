/*
 * Marks the rows of patients that a doublet-detail response lists as different with their own
 * type, apart from linked, same and duplicate rows; all behaviour comes from PatientListEntry.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.doublet.management;

import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListEntry;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.utilities.PatientDataLabelCreator;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class DifferentPatientListEntry extends PatientListEntry {

	/**
	 * The doublet view builds these rows with -1 as both indices and a null label creator.
	 */
	public DifferentPatientListEntry(PatientListEntryLayout layout, EhrPatientClientDto patient_dto, int listIndex, int rowIndex, PatientDataLabelCreator patientDataLabelCreator) {
		super(layout, patient_dto, listIndex, rowIndex, patientDataLabelCreator);
	}
}
