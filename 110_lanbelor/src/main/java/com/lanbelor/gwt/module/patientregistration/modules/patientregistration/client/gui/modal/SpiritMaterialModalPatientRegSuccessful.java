/*
 * Shows a confirmation modal after a patient has been created, asking whether to select that
 * patient. setPatient stores the patient. Yes fires a PatientSelectionEvent for it on the client
 * event bus. Both buttons then clear the stored reference.
 */
package com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.gui.modal;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.gwt.material.modal.SpiritMaterialConfirmationModal;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Creates a patient registration modal when a patient was successfully created.
 */
public class SpiritMaterialModalPatientRegSuccessful extends SpiritMaterialConfirmationModal {

    /**
     * Set through setPatient before the modal is shown; while null, Yes fires nothing.
     */
    protected EhrPatientClientDto insertedPatient = null;

    public SpiritMaterialModalPatientRegSuccessful() {
        // Language key for the body text; the header and button keys are set further down.
        super("patient.registration.dialog.select.patient.description");

        this.setClickHandlerYes(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                if (insertedPatient != null) {
                    clientFactory.getEventBus().fireEvent(new PatientSelectionEvent(insertedPatient, null));
                    // Cleared after firing so a repeated Yes click sends no duplicate selection
                    // event.
                    insertedPatient = null;
                }
            }
        });

        this.setClickHandlerNo(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                insertedPatient = null;
            }
        });

        setLanguageKeyButtonYes("patient.registration.dialog.select.patient");
        setLanguageKeyButtonNo("patient.registration.dialog.select.patient.close");
        setLanguageKeyLabelHeader("patient.registration.dialog.select.patient.header");
    }

    public void setPatient(EhrPatientClientDto patient) {
        this.insertedPatient = patient;
    }
}
