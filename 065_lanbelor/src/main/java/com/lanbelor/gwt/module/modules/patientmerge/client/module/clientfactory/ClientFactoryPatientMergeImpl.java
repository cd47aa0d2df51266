/*
 * Builds the patient merge view and presenter lazily and caches each in a static field, so every
 * factory instance hands out the same pair. The presenter is constructed with the view from
 * getView, tying both to one module context.
 */
package com.lanbelor.gwt.module.modules.patientmerge.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.presenter.PatientMergePresenter;
import com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.presenter.PatientMergePresenterImpl;
import com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.view.PatientMergeView;
import com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.view.PatientMergeViewImpl;

public class ClientFactoryPatientMergeImpl implements ClientFactoryPatientMerge {

    protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);
    
    // the view of our module
    protected static PatientMergeView view;

    // the presenter of our module
    protected static PatientMergePresenter presenter;

    /*
     * (non-Javadoc)
     * 
     * @see com.lanbelor.gwt.module.modules.patientmerge.client.module.clientfactory.
     * ClientFactoryPatientMerge#getView(com.lanbelor.gwt.module.context.ModuleContext)
     */
    @Override
    public PatientMergeView getView(ModuleContext<PatientMergePresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
        // Only the first call's moduleContext is used; later calls return the cached view even
        // when they pass a different context.
        if (view == null) {
            view = new PatientMergeViewImpl(moduleContext);
        }

        return view;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanbelor.gwt.module.modules.patientmerge.client.module.clientfactory.
     * ClientFactoryPatientMerge#getPresenter(com.lanbelor.gwt.module.context.ModuleContext)
     */
    @Override
    public PatientMergePresenter getPresenter(ModuleContext<PatientMergePresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception {
        if (presenter == null) {
            // getView runs first and creates the view if needed, so the presenter and the view
            // share the first context.
            presenter = new PatientMergePresenterImpl(moduleContext, getView(moduleContext));
        }

        return presenter;
    }
}
