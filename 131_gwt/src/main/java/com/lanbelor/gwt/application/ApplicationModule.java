package com.lanbelor.gwt.application;

import com.lanbelor.gwt.application.context.ApplicationContext;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * A module which is used as a substitute for the application itself within the ModuleManager.
 */
public interface ApplicationModule<P extends Presenter<P, ?>> extends Module<P> {

	/**
	 * Gets the ApplicationClientConfig specific for a PAC Application.
	 * 
	 * @return SpiritGwtApplicationConfig
	 */
	SpiritGwtApplicationConfig getApplicationClientConfig();

	/**
	 * Gets the SpiritGwtApplication connected to this ApplicationModule.
	 * 
	 * @return SpiritGwtApplication
	 */
	SpiritGwtApplication getApplication();

	/**
	 * Gets the ApplicationContext.
	 * 
	 * @return ApplicationContext
	 */
	@Override
	ApplicationContext getApplicationContext();

	/**
	 * Sets the ApplicationContext.
	 * 
	 * @param applicationContext
	 *            ApplicationContext to set
	 */
	@Override
	void setApplicationContext(ApplicationContext applicationContext);

}
