/*
 * Builds the view and the presenter lazily and keeps both in static fields. The presenter is wired
 * to the shared event bus and to the view from this same factory, so every caller gets the same
 * pair.
 */
package com.lanbelor.gwt.module.modules.fitnessdummy.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.fitnessdummy.client.module.FitnessDummyModule;
import com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.presenter.FitnessDummyPresenter;
import com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.presenter.FitnessDummyPresenterImpl;
import com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.view.FitnessDummyView;
import com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.view.FitnessDummyViewImpl;


public class ClientFactoryFitnessDummyImpl implements ClientFactoryFitnessDummy {
	/**
	 * Static, so the event bus and the cached view and presenter are shared by every instance of
	 * this factory.
	 */
	protected static ClientFactory					clientFactory				= GWT.create(ClientFactory.class);	
	protected static FitnessDummyView	viewFitnessDummy;
	protected static FitnessDummyPresenter	presenterFitnessDummy;
	
	@Override
	public FitnessDummyView getFitnessDummyView(SpiritGwtApplicationModuleConfig moduleClientConfig, FitnessDummyModule module) {
		// Only the first call's module is used, and later arguments are ignored. The config
		// parameter is never read here.
		if (viewFitnessDummy == null) {
			viewFitnessDummy = new FitnessDummyViewImpl(module);
		}
		return viewFitnessDummy;
	}
	
	
	@Override
	public FitnessDummyPresenter getFitnessDummyPresenter(FitnessDummyModule module, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception {
		// Once built, the same presenter is returned whatever module or config later callers pass.
		// A constructor that throws leaves the field null, so the next call tries again.
		if(presenterFitnessDummy == null) {
			presenterFitnessDummy = new FitnessDummyPresenterImpl(
				clientFactory.getEventBus()
				, module
				, moduleClientConfig
				, getFitnessDummyView(moduleClientConfig, module)
			);
		}
		
		return presenterFitnessDummy;
	}

	
}
