/*
 * Builds and caches the filtered search view and presenter. Both are held in static fields, so
 * every factory instance shares them. The first call creates them from the context it was given,
 * and later calls return the cached objects and ignore their context argument. getPresenter
 * obtains its view through getView, so the presenter and the cached view are always the same pair.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module.mvp.presenter.DocumentSearchFilteredPresenterImpl;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module.mvp.view.DocumentSearchFilteredViewImpl;

public class ClientFactoryDocumentSearchFilteredImpl implements ClientFactoryDocumentSearchFiltered {

	protected static ClientFactory					clientFactory	= GWT.create(ClientFactory.class);

	/**
	 * Static, so the view survives across factory instances and modules; it is set on first use
	 * and never reset here.
	 */
	protected static DocumentSearchBaseView		view;
	protected static DocumentSearchBasePresenter	presenter;

	@Override
	public DocumentSearchBaseView getView(ModuleContext<DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
		// Only the first caller's moduleContext shapes the view; a later call with a different
		// context still gets the first view.
		if (view == null) {
			view = new DocumentSearchFilteredViewImpl(moduleContext);
		}

		return view;
	}

	@Override
	public DocumentSearchBasePresenter getPresenter(ModuleContext<DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext)
			throws Exception {
		if (presenter == null) {
			// Going through getView reuses a view built earlier, or builds and caches it now; if
			// the constructor throws, presenter stays null and the next call tries again.
			presenter = new DocumentSearchFilteredPresenterImpl(moduleContext, getView(moduleContext));
		}

		return presenter;
	}

}
