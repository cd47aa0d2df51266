/*
 * Declares the factory contract for the licensing screens. It has one accessor for the
 * asynchronous licensing RPC service, plus a view getter and a presenter getter for each of three
 * screens: management, management dashboard and creation. Each getter takes a module context typed
 * to that screen's presenter and to the shared application module configuration. Presenter getters
 * may throw checked exceptions raised while the presenter is being built.
 */
package com.lanbelor.gwt.module.licensing.clientfactory;

import com.lanbelor.ehr.base.plugin.licensing.gwt.remoting.client.EhrRS_LicensingAsync;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation.presenter.LicensingCreationPresenter;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation.view.LicensingCreationView;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.dashboard.presenter.LicensingManagementDashboardPresenter;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.dashboard.view.LicensingManagementDashboardView;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.presenter.LicensingManagementPresenter;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.LicensingManagementView;

public interface ClientFactoryLicensing
{
	/**
	 * Returns the asynchronous client proxy that presenters use for licensing remote calls.
	 */
	public EhrRS_LicensingAsync getRpcService();

    public LicensingManagementView getViewLicensingManagement( ModuleContext< LicensingManagementPresenter, SpiritGwtApplicationModuleConfig > moduleContext );

    /**
     * Presenter getters declare Exception so an implementation can pass on failures raised while
     * constructing the presenter or its view.
     */
    public LicensingManagementPresenter getPresenterLicensingManagement( ModuleContext< LicensingManagementPresenter, SpiritGwtApplicationModuleConfig > moduleContext )
    throws Exception;
    
    public LicensingManagementDashboardView getViewLicensingManagementDashboard( ModuleContext< LicensingManagementDashboardPresenter, SpiritGwtApplicationModuleConfig > moduleContext );

    public LicensingManagementDashboardPresenter getPresenterLicensingManagementDashboard( ModuleContext< LicensingManagementDashboardPresenter, SpiritGwtApplicationModuleConfig > moduleContext )
    throws Exception;
    
    public LicensingCreationView getViewLicensingCreation( ModuleContext< LicensingCreationPresenter, SpiritGwtApplicationModuleConfig > moduleContext );

    public LicensingCreationPresenter getPresenterLicensingCreation( ModuleContext< LicensingCreationPresenter, SpiritGwtApplicationModuleConfig > moduleContext )
    throws Exception;
}
