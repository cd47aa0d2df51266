package com.lanbelor.gwt.module.modules.patientmerge.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.presenter.PatientMergePresenter;
import com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.view.PatientMergeView;

/**
 * Supplies the view and presenter for the module. PatientMergeModule obtains the implementation
 * through GWT.create, so deferred binding decides which class is used.
 */
public interface ClientFactoryPatientMerge {

    /**
     * get the view to associate with this module context
     * 
     * @param moduleContext
     * @return
     */
    PatientMergeView getView(ModuleContext<PatientMergePresenter, SpiritGwtApplicationModuleConfig> moduleContext);

    /**
     * get the presenter to associate with this module context
     * 
     * @param moduleContext
     * @return
     * @throws Exception
     */
    PatientMergePresenter getPresenter(ModuleContext<PatientMergePresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception;

}
