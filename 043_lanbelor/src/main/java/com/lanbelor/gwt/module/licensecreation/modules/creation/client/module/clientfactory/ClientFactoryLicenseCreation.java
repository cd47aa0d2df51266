package com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.clientfactory;

import com.lanbelor.ehr.base.plugin.licenseCreation.gwt.remoting.client.EhrRS_LicenseCreationAsync;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.presenter.LicenseCreationPresenter;
import com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.view.LicenseCreationView;

/**
 * Factory for place core and components pertaining to the module
 *
 */
public interface ClientFactoryLicenseCreation
{
	// Abstract Methods
	/**
	 * Get rpc service
	 * @return Returns rpc service
	 */
	EhrRS_LicenseCreationAsync getRpcService();

	/**
	 * Returns view
	 *
	 * @return Returns view of this module
	 */
	LicenseCreationView getView(ModuleContext<LicenseCreationPresenter, SpiritGwtApplicationModuleConfig> context);
	
	/**
	 * Returns Presenter of this view
	 * 
	 * @return Returns Presenter
	 * @throws Exception
	 */
	LicenseCreationPresenter getPresenter(ModuleContext<LicenseCreationPresenter, SpiritGwtApplicationModuleConfig> context) throws Exception;
}
