package com.lanbelor.gwt.ehr.gui.client.patient.search;

import com.google.gwt.user.client.ui.Grid;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class for the search panel. The search panel must notify the PatientSearchListener, when a search was made.
 */
public abstract class Search extends Grid implements LanguageChangeListener {

    // registered patient search listeners
    protected List<PatientSearchListener> patientSearchListeners = new ArrayList<PatientSearchListener>();

    /**
     * Because this constructor declares ConfigurationException, every subclass constructor that
     * calls it must declare or handle that exception.
     */
    public Search() throws ConfigurationException {
    }

    /**
     * Performs a redo search
     */
    public abstract void redoSearch();

    /**
     * Performs a search reset
     */
    public abstract void searchReset();

    /**
     * Perform a search with the given patient search request.
     */
    public abstract void search(EhrPatientRq request);

    /**
     * Sets the search mask editable.
     */
    public abstract void setSearchEnabled(boolean enabled);

    /**
     * Sets the focus on focusable components
     */
    public abstract void setFocus();

    /**
     * Adds a PatientSearchListener.
     */
    public void addPatientSearchListener(PatientSearchListener listener) {
        // There is no duplicate check, so the same listener can be registered twice. Each remove
        // call takes out only its first occurrence.
        patientSearchListeners.add(listener);
    }

    /**
     * Removes a PatientSearchListener.
     */
    public void removePatientSearchListener(PatientSearchListener listener) {
        patientSearchListeners.remove(listener);
    }
}
