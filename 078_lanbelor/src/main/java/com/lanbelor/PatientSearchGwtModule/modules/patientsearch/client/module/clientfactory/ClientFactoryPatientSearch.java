/*
 * Lets the module obtain its patient search view and presenter from a module context without
 * naming the classes that build them. getPresenter may throw, and createPresenter in the module
 * passes that exception on.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.clientfactory;

import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.presenter.PatientSearchPresenter;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.view.PatientSearchView;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;

public interface ClientFactoryPatientSearch
{
    public PatientSearchView getView(ModuleContext<PatientSearchPresenter, SpiritGwtApplicationModuleConfig> moduleContex);
    public PatientSearchPresenter getPresenter(ModuleContext<PatientSearchPresenter, SpiritGwtApplicationModuleConfig> moduleContex) throws Exception;
}
