/*
 * Builds the patient search view and presenter on first request and keeps both in static fields,
 * so every instance of this factory returns the same pair for the life of the page. The presenter
 * is constructed with the view from getView, so the two are always linked.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.presenter.PatientSearchPresenter;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.presenter.PatientSearchPresenterImpl;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.view.PatientSearchView;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.view.PatientSearchViewImpl;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;

public class ClientFactoryPatientSearchImpl implements ClientFactoryPatientSearch
{
    protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);

    protected static PatientSearchView view;
    protected static PatientSearchPresenter presenter;


    @Override
    public PatientSearchView getView(ModuleContext<PatientSearchPresenter, SpiritGwtApplicationModuleConfig> moduleContex)
    {
        // Only the context from the first call is used; later calls with another context get the
        // view that was built for the first one.
        if (view==null) view = new PatientSearchViewImpl(moduleContex);
        return view;
    }

    @Override
    public PatientSearchPresenter getPresenter(ModuleContext<PatientSearchPresenter, SpiritGwtApplicationModuleConfig> moduleContex) throws Exception
    {
        // Building the presenter creates or reuses the view first, so callers need not call
        // getView beforehand.
        if (presenter==null) presenter = new PatientSearchPresenterImpl(moduleContex, getView(moduleContex));
        return presenter;
    }
}
