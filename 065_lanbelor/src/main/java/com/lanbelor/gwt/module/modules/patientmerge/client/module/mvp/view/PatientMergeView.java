/*
 * Contract between a patient-merge presenter and its UI. The view takes search results plus
 * loading, no-result and enabled states. It hands back the search criteria, the chosen patient
 * search destinations, and the survivor and donor patients picked for a merge.
 */
package com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.view;

import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.presenter.PatientMergePresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

public interface PatientMergeView extends View<PatientMergePresenter> {

    void setPatientData(List<EhrPatientClientDto> patientList);

    void showLoading();

    void hideLoading();

    void showNoResult();

    EhrPatientClientDto getSearchParameter();

    List<PatientSearchDestination> getSelectedPdqDestinations();

    /**
     * Search and merge clicks reach the presenter only through the handlers registered here.
     */
    void setOnSearch(ActionHandlerSimple actionHandlerSimple);

    void setOnMerge(ActionHandlerSimple actionHandlerSimple);

    EhrPatientClientDto getPatientSurvivor();

    EhrPatientClientDto getPatientDonor();

    void clearData();

    void setEnabled(boolean isEnabled);
}
