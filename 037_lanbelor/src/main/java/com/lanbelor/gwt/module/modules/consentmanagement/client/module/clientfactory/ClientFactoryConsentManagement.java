/*
 * Declares how the ConsentManagement module gets its view and presenter for a module context; the
 * implementation in this program keeps both in static fields, so the first context passed wins.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.presenter.ConsentManagementPresenter;
import com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.view.ConsentManagementView;

public interface ClientFactoryConsentManagement {
	
	public ConsentManagementView getConsentManagementView(ModuleContext<ConsentManagementPresenter, SpiritGwtApplicationModuleConfig> moduleContext);
	/**
	 * May throw because presenter construction can fail; it builds the view through
	 * getConsentManagementView first.
	 */
	public ConsentManagementPresenter getConsentManagementPresenter(ModuleContext<ConsentManagementPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception;
}
