/*
 * Implements every PatientListActionListener callback as a no-op, so a listener can extend it and
 * override only the callbacks it needs.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.search;

public class PatientListActionListenerAdapter implements PatientListActionListener {

    /**
     * @see com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListActionListener#onPatientListEntrySelection(com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListEntry, int, int)
     */
    @Override
    public void onPatientListEntrySelection(PatientListEntry patientListEntry,
                                            int listIndex, int tableRowIndex) {
    }

    /**
     * @see com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListActionListener#onPatientListDetailSelection(com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListEntry, int, int)
     */
    @Override
    public void onPatientListDetailSelection(PatientListEntry patientListEntry,
                                             int listIndex, int tableRowIndex) {
    }

    /**
     * @see com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListActionListener#onPatientListCheckboxSelection(com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListEntry)
     */
    @Override
    public boolean onPatientListCheckboxSelection(PatientListEntry patientListEntry) {
        // Answers false for every checkbox selection unless a subclass overrides it.
        return false;
    }

    /**
     * @see com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListActionListener#onPatientListCheckboxDeSelection(com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListEntry)
     */
    @Override
    public void onPatientListCheckboxDeSelection(PatientListEntry patientListEntry) {
    }

}
