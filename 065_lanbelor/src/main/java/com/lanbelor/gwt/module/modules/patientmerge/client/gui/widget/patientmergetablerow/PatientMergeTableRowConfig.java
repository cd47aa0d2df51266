package com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.patientmergetablerow;

/**
 * The config of the patient merge table row.
 *
 */
public class PatientMergeTableRowConfig {
    /**
     * Determines whether a patient detail action is available.
     */
    protected boolean isPatientDetailAvailable = false;

    // Getter and Setter

    /**
     * Returns, if the patient detail is available.
     *
     * @return
     *       True, if the patient detail action is available; False otherwise.
     */
    public boolean isPatientDetailAvailable() {
        // False by default. It is read only when the row builds its context menu, at construction
        // and on updatePatient.
        return isPatientDetailAvailable;
    }

    /**
     * Sets whether the patient detail action is available.
     *
     * @param isPatientDetailAvailable
     *       True, if the patient detail action is available; False otherwise.
     */
    public void setPatientDetailAvailable(boolean isPatientDetailAvailable) {
        // A change takes effect the next time the row rebuilds its context menu.
        this.isPatientDetailAvailable = isPatientDetailAvailable;
    }

}
