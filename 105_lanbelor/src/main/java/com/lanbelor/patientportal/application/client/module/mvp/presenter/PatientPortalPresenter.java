/*
 * Contract for the patient portal's top-level presenter: besides the generic presenter role, it
 * handles string value changes, acts as the application itself, exposes its event bus and passes a
 * chosen patient on to the view.
 */
package com.lanbelor.patientportal.application.client.module.mvp.presenter;

import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.EventBus;
import com.lanbelor.gwt.application.SpiritGwtApplication;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.patientportal.application.client.module.mvp.view.PatientPortalView;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * The Module PatientPortal Presenter
 */
public interface PatientPortalPresenter
        extends Presenter<PatientPortalPresenter, PatientPortalView>, ValueChangeHandler<String>, SpiritGwtApplication {

    EventBus getEventBus();

    void setPatient(EhrPatientClientDto patient);

}
