/*
 * Contract the health portal presenter drives. The presenter uses it to fill the main menu, show
 * module loading, hand over the user and set the selected patient together with its search
 * destination. setPatient(null, null) serves as the reset. It also sets the treatment type and
 * starts patient status info. getPatient and getPatientSearchDestination let the presenter answer
 * patient requests from the view's state.
 */
package com.lanbelor.healthportal.application.client.module.mvp.view;

import com.lanbelor.gwt.application.SpiritGwtApplicationView;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.view.View;
import com.lanbelor.healthportal.application.client.module.mvp.presenter.HealthPortalPresenter;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.List;

public interface HealthPortalView extends
    View<HealthPortalPresenter>,
    SpiritGwtApplicationView
{
  /// HealthPortal Specific 
  void addMainMenuItems(List<Module<? extends Presenter<?, ?>>> modules);

  void showModuleLoading(Module<? extends Presenter<?, ?>> module);
 
  //update user
  void setUser(SpiritUserClientDto user);
  
  SpiritUserClientDto getUser();

  //patient
  EhrPatientClientDto getPatient();
  
  PatientSearchDestination getPatientSearchDestination();
  
  /**
   * The patient and its destination are passed together; callers reset by passing null for both.
   */
  void setPatient(EhrPatientClientDto patient, PatientSearchDestination destination);

  void setPatientTreatmentType(String patientTreatmentType);
  
  void initPatientStatusInfo();
  
 }
