/*
 * Creates the event data view and presenter lazily and keeps each in a static field, so every
 * factory instance hands out the same pair. getPresenter obtains the view through getView first
 * and passes it into the presenter constructor.
 */
package com.lanbelor.gwt.module.eventdata.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.eventdata.client.module.mvp.presenter.EventDataPresenter;
import com.lanbelor.gwt.module.eventdata.client.module.mvp.presenter.EventDataPresenterImpl;
import com.lanbelor.gwt.module.eventdata.client.module.mvp.view.EventDataView;
import com.lanbelor.gwt.module.eventdata.client.module.mvp.view.EventDataViewImpl;

/**
 *  The ClientFactoryEventData implementation.
 *
 */
public class ClientFactoryEventDataImpl implements ClientFactoryEventData {

	protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);
	
	/**
	 * These fields are static, so the context of the first caller is the one both objects are
	 * built with; later calls ignore their context argument.
	 */
	protected static EventDataView view = null;
	protected static EventDataPresenter presenter = null;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public EventDataView getView(ModuleContext<EventDataPresenter, SpiritGwtApplicationModuleConfig> context) {
		if (view == null) {
			view = new EventDataViewImpl(context);
		}
		return view;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public EventDataPresenter getPresenter(ModuleContext<EventDataPresenter, SpiritGwtApplicationModuleConfig> context) throws Exception {
		// If the presenter constructor throws, presenter stays null and the next call tries again,
		// reusing the view that is already cached.
		if (presenter == null)
			presenter = new EventDataPresenterImpl(context, getView(context));
			
		return presenter;
	}
	
}
