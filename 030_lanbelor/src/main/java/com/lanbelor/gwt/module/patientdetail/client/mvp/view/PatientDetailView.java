/*
 * Declares the contract a presenter uses to drive a patient detail screen: showing a patient
 * together with its search destination, reading edited form values back into a patient object,
 * enabling or disabling the controls, and telling the user that no patient is selected.
 */
package com.lanbelor.gwt.module.patientdetail.client.mvp.view;

import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.patientdetail.client.mvp.presenter.PatientDetailPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.lanbelor.gwt.patient.data.pid.PatientIdentifierAddCollapsible;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public interface PatientDetailView extends View<PatientDetailPresenter>
{
    
    EhrPatientClientDto getPatient();    
    
    /**
     * Both the patient and the destination may decide which controls are offered, so they are
     * passed together.
     */
    void setPatient( EhrPatientClientDto patient, PatientSearchDestination destination ) throws Exception;
    
    /**
     * Fills the given patient from the form and returns the filled object.
     */
    EhrPatientClientDto populatePatient( EhrPatientClientDto patient ) throws Exception;
    
    void setEnabled( boolean isEnabled );
    
    void setPatientIdentifierCreator( PatientIdentifierAddCollapsible.PatientIdentifierCreator patientIdentifierCreator );
    
    void notifyNoPatientSelected();

}
