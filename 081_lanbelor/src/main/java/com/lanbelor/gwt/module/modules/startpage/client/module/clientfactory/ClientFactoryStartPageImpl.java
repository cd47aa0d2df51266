/*
 * Creates the start page view and presenter lazily and keeps each in a static field, so all
 * factory instances share one view and one presenter. The presenter is built with the
 * application-wide event bus and the view returned by getStartPageView.
 */
package com.lanbelor.gwt.module.modules.startpage.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.startpage.client.module.StartPageModule;
import com.lanbelor.gwt.module.modules.startpage.client.module.mvp.presenter.StartPagePresenter;
import com.lanbelor.gwt.module.modules.startpage.client.module.mvp.presenter.StartPagePresenterImpl;
import com.lanbelor.gwt.module.modules.startpage.client.module.mvp.view.StartPageView;
import com.lanbelor.gwt.module.modules.startpage.client.module.mvp.view.StartPageViewImpl;

public class ClientFactoryStartPageImpl implements ClientFactoryStartPage {

	
	protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);
	
	protected static StartPageView viewStartPage;
	
	protected static StartPagePresenter presenterStartPage;
	
	
	@Override
	public StartPageView getStartPageView(SpiritGwtApplicationModuleConfig moduleClientConfig) {
		
		// The config argument is not used here; the view is built once and then reused.
		if (viewStartPage == null) {
			
			viewStartPage = new StartPageViewImpl();
			
		}
		
		
		return viewStartPage;

	}
	
	
	
	@Override
	public StartPagePresenter getStartPagePresenter(StartPageModule startPageModule, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception {
		
		// After the first call the arguments are ignored and the same presenter is returned.
		if (presenterStartPage == null) {
			
			presenterStartPage = new StartPagePresenterImpl(clientFactory.getEventBus(), startPageModule, moduleClientConfig, getStartPageView(moduleClientConfig));
			
		}
		
		
		return presenterStartPage;
	}

	
}
