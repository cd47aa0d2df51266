/*
 * Declares how the start page module gets its view and presenter, each given the module's client
 * configuration. Presenter creation may throw because the presenter's constructor binds handlers
 * and fires events.
 */
package com.lanbelor.gwt.module.modules.startpage.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.startpage.client.module.StartPageModule;
import com.lanbelor.gwt.module.modules.startpage.client.module.mvp.presenter.StartPagePresenter;
import com.lanbelor.gwt.module.modules.startpage.client.module.mvp.view.StartPageView;

public interface ClientFactoryStartPage {

	public StartPageView getStartPageView(SpiritGwtApplicationModuleConfig moduleClientConfig);
	
	public StartPagePresenter getStartPagePresenter(StartPageModule startPageModule, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception;
	
}
