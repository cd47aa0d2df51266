/*
 * Declares the factory that HealthPortalModule obtains via GWT.create to build its presenter and
 * view from a module context. getPresenter may throw, and HealthPortalModule's createPresenter
 * passes that exception on.
 */
package com.lanbelor.healthportal.application.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.healthportal.application.client.module.mvp.presenter.HealthPortalPresenter;
import com.lanbelor.healthportal.application.client.module.mvp.view.HealthPortalView;

public interface ClientFactoryHealthPortal {

	public HealthPortalPresenter getPresenter(ModuleContext<HealthPortalPresenter, SpiritGwtApplicationModuleConfig> context) throws Exception;
	
	public HealthPortalView getView(ModuleContext<HealthPortalPresenter, SpiritGwtApplicationModuleConfig> context);
	
}
