/*
 * Common base for the search field widgets. Each one is a grid column sized by the configured
 * layout string and carries its label key. It also keeps the latest language event, so subclasses
 * can translate messages at validation time. Subclasses write into the DTO through setValue and
 * report validity through its return value.
 */
package com.lanbelor.gwt.patient.search.parameter;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.language.LanguageManager;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialColumn;

/**
 * Basis-Klasse fuer alle Such-Parameters. Darauf kann jeder Such-Parameter erweitern.
 */
public abstract class PatientSearchParameter extends MaterialColumn implements LanguageListener {

    //gwt.create
    protected ClientFactory clientFactory = GWT.create(ClientFactory.class);

    protected String label;
    protected Boolean isFocused = false;

    /**
     * Starts with the current language, so messages resolve even before the first
     * onLanguageChange.
     */
    protected LanguageEvent languageEvent = LanguageManager.getInstance().getLanguageAsEvent();

    public PatientSearchParameter(String layout, String label) {
        setGrid(layout);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public abstract void setEnabled(boolean isEnabled);

    public abstract boolean setValue(EhrPatientClientDto patient) throws Exception;

    public abstract void clearValue();

    public abstract void setFocus();

    /**
     * Returns the configured focus flag, not whether the widget has focus right now.
     */
    public boolean isFocusable() {
        return isFocused;
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        this.languageEvent = languageEvent;
    }
}
