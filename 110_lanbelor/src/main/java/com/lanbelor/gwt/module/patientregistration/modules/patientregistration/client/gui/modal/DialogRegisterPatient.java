/*
 * Builds a patient registration confirmation window that can also offer a switch to create a
 * treatment relationship and a combo box for its contact type. The constructor stores these
 * options and injects the styles. onLoad builds the extra widgets once, open resets them to the
 * configured defaults, and onLanguageChange relabels them. A value change handler shows the combo
 * box only while the switch is on. Once the user answers, callers read the result through
 * isCreateTreatmentRelationshipActive and getSelectedContactType.
 */
package com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.gui.modal;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowConfirmation;
import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.gui.modal.resources.ResourcesDialogRegisterPatient;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetMaterialComboBox;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialSwitch;

public class DialogRegisterPatient extends SpiritMaterialWindowConfirmation {

    /**
     * Guards onLoad so the widgets are built and added to the body only on the first attach, not
     * again on every reattach.
     */
    protected boolean initialized = false;
    protected ResourcesDialogRegisterPatient resources = null;
    /**
     * When false, no switch or combo box is ever created, so both stay null and the two getters
     * return null and false.
     */
    protected boolean treatmentRelationshipCreationEnabled = false;
    protected MaterialLabel labelSwitchTreatmentRelationship = null;
    protected MaterialSwitch switchCreateTreatmentRelationship = null;
    protected SpiritValueSetMaterialComboBox listboxContactType = null;
    /**
     * Applied to the switch and combo box on every open; defaultSelected is the code passed to the
     * combo box for selection.
     */
    protected boolean defaultEnabled = false;
    protected String defaultSelected = null;

    public DialogRegisterPatient(String langkeyTitle, String langkeyDescription, String langkeyButtonYes, String langkeyButtonNo) {
        // Delegates with treatment relationship creation turned off, so the dialog acts as a plain
        // confirmation.
        this(langkeyTitle, langkeyDescription, langkeyButtonYes, langkeyButtonNo, false, false, null);
    }

    public DialogRegisterPatient(String langkeyTitle, String langkeyDescription, String langkeyButtonYes, String langkeyButtonNo, boolean enableTreatmentRelationshipCreation, boolean defaultEnabled, String defaultSelected) {
        super(langkeyTitle, langkeyDescription, langkeyButtonYes, langkeyButtonNo);
        GWT.log("DialogRegisterPatient-Constructor-Start");
        this.treatmentRelationshipCreationEnabled = enableTreatmentRelationshipCreation;
        this.defaultEnabled = defaultEnabled;
        this.defaultSelected = defaultSelected;
        // The bundle's stylesheet has to be injected before its classes can take effect.
        this.resources = createCssResource();
        resources.gss().ensureInjected();
        // The outer window needs visible overflow too, otherwise the dropdown would still be cut
        // off at the window border even with the content set below.
        getElement().getStyle().setOverflow(Style.Overflow.VISIBLE);
        // So the listbox can render outside the content
        getContent().getElement().getStyle().setOverflow(Style.Overflow.VISIBLE);
        GWT.log("DialogRegisterPatient-Constructor-End");
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        GWT.log("DialogRegisterPatient-onLoad-Start");
        if (!this.initialized) {
            GWT.log("DialogRegisterPatient-init-Start");
            if (this.treatmentRelationshipCreationEnabled) {
                this.switchCreateTreatmentRelationship = new MaterialSwitch();
                // Placeholder text; the onLanguageChange call at the end of init replaces it with
                // the localized label.
                switchCreateTreatmentRelationship.setOffLabel("Create TreatmentRelationship");
                switchCreateTreatmentRelationship.setPadding(10);
                this.body.add(this.switchCreateTreatmentRelationship);
                GWT.log("DialogRegisterPatient-init: Insert Switch");

                this.listboxContactType = new SpiritValueSetMaterialComboBox(CSDefinition.PatientDemographics, SchemeSetDefinition.TrsContactType);
                // Starts out matching the switch's current value; from then on the handler below
                // keeps the two in step.
                this.listboxContactType.setVisible(switchCreateTreatmentRelationship.getValue());
                this.listboxContactType.setMargin(10);
                this.body.add(this.listboxContactType);
                GWT.log("DialogRegisterPatient-init: Insert Listbox");

                this.switchCreateTreatmentRelationship.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

                    @Override
                    public void onValueChange(ValueChangeEvent<Boolean> paramValueChangeEvent) {
                        // Turning the switch on shows the combo box and turning it off hides it.
                        // Hiding does not clear the selection, but getSelectedContactType ignores
                        // the selection while the switch is off.
                        if (paramValueChangeEvent.getValue()) {
                            listboxContactType.setVisible(true);
                        } else {
                            listboxContactType.setVisible(false);
                        }
                    }
                });
            }
            // Called after the widgets exist so they are localized at once with the language held
            // by the superclass, instead of waiting for the next language event.
            onLanguageChange(this.language);
            this.initialized = true;
            GWT.log("DialogRegisterPatient-init-End");
        }
        GWT.log("DialogRegisterPatient-onLoad-End");
    }

    @Override
    public void open() {
        super.open();
        // Reset on every open so choices from an earlier use are not carried over; the null checks
        // cover an open before onLoad has built the widgets.
        if (this.treatmentRelationshipCreationEnabled) {
            if (this.switchCreateTreatmentRelationship != null) {
                // Passing true fires the value change event, so the handler also shows or hides
                // the combo box to match defaultEnabled.
                this.switchCreateTreatmentRelationship.setValue(this.defaultEnabled, true);
            }
            if (this.listboxContactType != null) {
                this.listboxContactType.setSelectedCode(this.defaultSelected);
            }
        }
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        super.onLanguageChange(languageEvent);
        // Language events can arrive before onLoad has built the widgets, hence the null checks.
        if (this.switchCreateTreatmentRelationship != null) {
            this.switchCreateTreatmentRelationship.setOffLabel(languageEvent.getLanguageProperties().getString("patient.registration.dialog.register.patient.switch"));
        }
        if (this.listboxContactType != null) {
            this.listboxContactType.setLabel(languageEvent.getLanguageProperties().getString("general.type"));
            // Passes the language code on to the combo box so its entries follow the current
            // language.
            this.listboxContactType.changeLanguage(languageEvent.getLanguageCode());
        }
    }

    /**
     * Protected so a subclass can supply a different bundle; GWT.create produces the
     * implementation through deferred binding.
     */
    protected ResourcesDialogRegisterPatient createCssResource() {
        return (ResourcesDialogRegisterPatient) GWT.create(ResourcesDialogRegisterPatient.class);
    }

    /**
     * Returns the key of the selected code only when creation is enabled, the switch is on and a
     * value is selected; every other case yields null. For example, with the switch on and a code
     * selected, that code's key is returned; with the switch off, null is returned even if a code
     * is still selected.
     */
    public String getSelectedContactType() {
        String contactTypeSelected = null;
        if (this.treatmentRelationshipCreationEnabled && this.switchCreateTreatmentRelationship != null) {
            if (this.switchCreateTreatmentRelationship.getValue()) {
                if (this.listboxContactType != null && this.listboxContactType.getSelectedValue() != null) {
                    return this.listboxContactType.<Code> getSingleValue().getKey();
                }
            }
        }
        return contactTypeSelected;
    }

    /**
     * False when the feature is disabled or the switch was never built; otherwise the switch's
     * current value.
     */
    public boolean isCreateTreatmentRelationshipActive() {
        boolean createTreatmentRelationshipActive = false;
        if (this.treatmentRelationshipCreationEnabled && this.switchCreateTreatmentRelationship != null) {
            return this.switchCreateTreatmentRelationship.getValue();
        }
        return createTreatmentRelationshipActive;
    }
}
