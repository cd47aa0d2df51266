/*
 * Contract for the portal's top-level view: it builds the main menu from modules, shows a loading
 * state, holds the current patient and reacts to language changes. Its default methods report
 * initialization as finished at once and take the application config from the presenter.
 */
package com.lanbelor.patientportal.application.client.module.mvp.view;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.application.SpiritGwtApplicationView;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.mvp.view.View;
import com.lanbelor.patientportal.application.client.module.mvp.presenter.PatientPortalPresenter;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

/**
 * Base PatientPortal View
 */
public interface PatientPortalView extends View<PatientPortalPresenter>, SpiritGwtApplicationView {

    void addMainMenuItems(List<Module<?>> modules);

    void showModuleLoading(Module<?> module);

    EhrPatientClientDto getPatient();

    void setPatient(EhrPatientClientDto patient);

    /**
     * The views build themselves in their constructors.
     */
    @Override
    default void initialize(AsyncCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    @Override
    default SpiritGwtApplicationConfig getApplicationConfig() {
        // Depends on setPresenter having run first; both shown views start with a null presenter,
        // so calling this earlier throws.
        return getPresenter().getApplicationConfig();
    }
}
