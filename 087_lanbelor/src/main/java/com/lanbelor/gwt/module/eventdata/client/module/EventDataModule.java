/*
 * Registers the event data screen as a module: it supplies a fixed ID, icon, display texts and
 * access rule, and builds its presenter through a ClientFactoryEventData obtained by GWT deferred
 * binding. Both createPresenter and the asynchronous createAsync route end at that factory's
 * presenter.
 */
package com.lanbelor.gwt.module.eventdata.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.eventdata.client.module.clientfactory.ClientFactoryEventData;
import com.lanbelor.gwt.module.eventdata.client.module.mvp.presenter.EventDataPresenter;
import com.lanbelor.gwt.module.eventdata.client.resources.EventDataResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * The EventDataModule shows the event data page of the selected patient in a frame.
 *
 */
public class EventDataModule extends ModuleBase<EventDataPresenter> {

	/**
	 * Taken from the name of the MODULE_EVENTDATA resource constant and returned by getId for
	 * every instance.
	 */
	public static final String ID = ModuleResource.MODULE_EVENTDATA.getName();
	
	/**
	 * GWT.create resolves the implementation through deferred binding. Each module gets its own
	 * factory object, but ClientFactoryEventDataImpl keeps its view and presenter in static
	 * fields, so all modules share one pair.
	 */
	protected ClientFactoryEventData clientFactoryModule = GWT.create(ClientFactoryEventData.class);
	
	public EventDataModule() {
		super();

		// These are assigned after super() returns, so these literals replace whatever the base
		// constructor may have set for the same fields.
		toolTip = "Tooltip of EventData";
		description = "Description of EventData";
		displayName = "EventData";
	}
	
	@Override
	public String getId() {
		return ID;
	}
	
	@Override
	public SVGResource getIconSvg() {
		return EventDataResources.ACCESS.moduleIcon();
	}
	
	@Override
	public String getAuthorizationRule() {
	    // Returns the rule as the name string of the enum constant, not as the constant itself.
	    return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected EventDataPresenter createPresenter() throws Exception {
		// Passes this module's context to the factory. The factory creates the presenter and its
		// view only on the first call and returns the same presenter afterwards.
		return clientFactoryModule.getPresenter(getModuleContext());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
		createAsyncPresenter(callback);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SpiritGwtApplicationModuleConfig getModuleClientConfig() {
		return super.getModuleClientConfig();	
	}
}
