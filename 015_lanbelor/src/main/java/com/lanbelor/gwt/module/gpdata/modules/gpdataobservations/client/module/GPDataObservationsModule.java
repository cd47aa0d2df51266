/*
 * Registers the GPData observations screen as an application module. It supplies the id, labels,
 * icon and access rule, and builds its presenter through a client factory created with GWT.create.
 * createAsync hands creation off to the base class's asynchronous path, and createPresenter asks
 * the factory for the presenter, passing this module's context.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.clientfactory.ClientFactoryGPData;
import com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.resources.GPDataResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * Class implementation of interface {@link com.lanbelor.gwt.module.Module} implementing the basic Module class
 * 
 * 
 */
public class GPDataObservationsModule extends ModuleBase<GPDataPresenter> {

	/**
	 * The module's id
	 */
	public static final String ID = ModuleResource.MODULE_GPDATA_OBSERVATIONS.getName();
	
	/**
	 * ClientFactoryModule creates instance of a View and Presenter, & injects the View into the Presenter. 
	 */
	protected ClientFactoryGPData clientFactoryModule = GWT.create(ClientFactoryGPData.class);


	/**
	 * Constructor
	 */
	public GPDataObservationsModule() {
		// The base constructor runs first. The label fields set below are inherited from it and
		// replace whatever it assigned.
		super();
		
		toolTip = "Tooltip of GPData";
		
		description = "Description of GPData";
		
		displayName = "Observations"; 
	}

	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.module.Module#getId()
	 */
	@Override
	public String getId() {
		return ID;
	}

	@Override
	public SVGResource getIconSvg() {
		return GPDataResources.ACCESS.moduleIcon();
	}

	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.module.Module#getAuthorizationRule()
	 */
	@Override
	public String getAuthorizationRule() {
		// Returns the enum constant's name as a string, naming the unrestricted access rule.
		return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
	}

	/**
	 * Delegates to the client factory with this module's context, and any exception from presenter
	 * construction propagates to the caller.
	 */
	@Override
	protected GPDataPresenter createPresenter() throws Exception {
		// create presenter
		return clientFactoryModule.getPresenter(getModuleContext());
	}
	
	@Override
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
		// Delegates to the base class's asynchronous presenter creation with the caller's
		// callback.
		createAsyncPresenter(callback);
	}
	
	@Override
	public SpiritGwtApplicationModuleConfig getModuleClientConfig() {
		return super.getModuleClientConfig();
	}
}
