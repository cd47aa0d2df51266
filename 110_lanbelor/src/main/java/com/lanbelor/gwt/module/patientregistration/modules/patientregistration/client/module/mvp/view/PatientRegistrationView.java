/*
 * Declares the patient registration screen's contract, tied to PatientRegistrationPresenter
 * through View, letting a presenter load a patient DTO into the form, read the edited fields back
 * into one, add patient identifiers and toggle actions.
 */
package com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.view;

import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.presenter.PatientRegistrationPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

public interface PatientRegistrationView extends View<PatientRegistrationPresenter> {


    void addPids(ArrayList<EhrPIDClientDto> pidsToAdd);

    void addPid(EhrPIDClientDto pidToAdd);

    void addPid(EhrPIDClientDto pidToAdd, boolean removable);

    /**
     * Declares the checked Exception, so every caller must catch or rethrow it.
     */
    void setPatient(EhrPatientClientDto patientToSet) throws Exception;

    void showDialogPatientRegistrationSuccessful(EhrPatientClientDto insertedPatient);


    /**
     * The save handler receives a String value.
     */
    public void setOnSaveHandler(ActionHandler<String> saveHandler);

    /**
     * Takes the DTO to fill and returns a patient DTO; it may throw a checked Exception.
     */
    public EhrPatientClientDto populatePatient(EhrPatientClientDto patientToPopulate) throws Exception;

    public void enableActions(boolean enabeActions);

    public void preFillAddPatientId(String patientId, String domainId);

    public void setLocalDomain(EhrDomainClientDto localDomain);
}
