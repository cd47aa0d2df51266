package com.lanbelor.gwt.ehr.gui.client.patient.search;

/**
 * Callbacks for user actions on a patient list entry. listIndex is the entry's position in the
 * full sorted list, and tableRowIndex is its row in the shown page.
 */
public interface PatientListActionListener {

    /**
     * Method gets called when the patient list entry is
     * selected.
     *
     * @param patientListEntry
     * @param listIndex
     * @param tableRowIndex
     */
    public void onPatientListEntrySelection(PatientListEntry patientListEntry,
                                            int listIndex, int tableRowIndex);

    /**
     * Method gets called when the patient list entry details label
     * is selected.
     *
     * @param patientListEntry
     * @param listIndex
     * @param tableRowIndex
     */
    public void onPatientListDetailSelection(PatientListEntry patientListEntry,
                                             int listIndex, int tableRowIndex);

    /**
     * Method gets called when the patient list entry checkbox
     * is selected.
     *
     * @param patientListEntry
     */
    public boolean onPatientListCheckboxSelection(PatientListEntry patientListEntry);

    /**
     * Method gets called when the patient list entry checkbox
     * is de-selected.
     *
     * @param patientListEntry
     */
    public void onPatientListCheckboxDeSelection(PatientListEntry patientListEntry);

}
