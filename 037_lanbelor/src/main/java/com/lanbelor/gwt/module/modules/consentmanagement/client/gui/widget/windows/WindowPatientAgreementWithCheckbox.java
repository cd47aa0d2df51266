/*
 * Agreement window in which Yes only becomes usable after the patient ticks a checkbox whose label
 * names the agreement topic. Each opening unchecks the box and disables Yes, and closing clears
 * the topic.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowIFrameAgreement;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.resources.ResourcesConsentWindow;

import gwt.material.design.client.ui.MaterialCheckBox;
import gwt.material.design.client.ui.MaterialPanel;

public class WindowPatientAgreementWithCheckbox extends SpiritMaterialWindowIFrameAgreement {
    protected static ResourcesConsentWindow resources = GWT.create(ResourcesConsentWindow.class);

    protected MaterialCheckBox checkBoxEvds;
    protected MaterialPanel panelCheckBox;
    protected String agreementTopic;

    public WindowPatientAgreementWithCheckbox(LanguageEvent language) {
        super(language);
        resources.gss().ensureInjected();
    }

    @Override
    protected void init() {
        // The checkbox panel goes into the footer before super.init() runs, so it comes before any
        // footer content the superclass adds there.
        agreementTopic = "";

        // Add the EVDS checkbox.
        panelCheckBox = new MaterialPanel();
        panelCheckBox.addStyleName(resources.gss().windowPatientAgreementPanelCheckbox());
        getFooter().add(panelCheckBox);
        checkBoxEvds = new MaterialCheckBox();
        // Yes follows the checkbox: enabled when ticked, disabled when not.
        checkBoxEvds.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                if (checkBoxEvds.getValue()) {
                    buttonYes.setEnabled(true);
                } else {
                    buttonYes.setEnabled(false);
                }
            }
        });
        panelCheckBox.add(checkBoxEvds);

        super.init();
    }

    /**
     * Acts only when a Yes handler is set and the box is ticked; the window closes after the
     * handler has run.
     */
    protected void onButtonYes(ClickEvent event) {
        if (handlerOnYes != null) {
            if (checkBoxEvds.getValue()) {
                handlerOnYes.onAction();
                close();
            }
        }
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        super.onLanguageChange(languageEvent);
        if (language != null) {
            // The topic is passed as an argument of the localized label text; it is empty until
            // setAgreementTopic supplies one.
            checkBoxEvds.setText(language.getLanguageProperties().getString("ModuleConsentManagement.agreement.evds", agreementTopic));
        }
    }

    protected void focusWindow() {
        // Focus lands on No rather than Yes.
        buttonNo.setFocus(true);
    }

    public void reset() {
        checkBoxEvds.setValue(false);
        buttonYes.setEnabled(false);
    }

    /**
     * A null topic is ignored and the previous topic and label are kept; otherwise the label is
     * rebuilt at once.
     */
    public void setAgreementTopic(String agreementTopic) {
        if (agreementTopic != null) {
            this.agreementTopic = agreementTopic;
            checkBoxEvds.setText(language.getLanguageProperties().getString("ModuleConsentManagement.agreement.evds", agreementTopic));
        }
    }

    @Override
    public void open() {
        // Resetting before opening means an earlier tick does not carry over.
        reset();
        super.open();
    }

    @Override
    public void close() {
        super.close();
        // Cleared after closing, so the next opening shows an empty topic unless a new one is set.
        agreementTopic = "";
    }
}
