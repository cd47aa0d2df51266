/*
 * Builds the document search view and presenter once and keeps them in static fields, so all
 * factory instances share them. The first module context passed in is the one both objects keep.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearch.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearch.client.module.mvp.presenter.DocumentSearchPresenterImpl;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearch.client.module.mvp.view.DocumentSearchViewImpl;

/**
 * Factory returning lazily created, shared view and presenter instances of the document search module.
 *
 */
public class ClientFactoryDocumentSearchImpl implements ClientFactoryDocumentSearch {

	/**
	 * Created here but not read by either method in this class.
	 */
	protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);

	protected static DocumentSearchBaseView view;

	protected static DocumentSearchBasePresenter presenter;

	@Override
	public DocumentSearchBaseView getView(ModuleContext<DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> module) {
		// A null check only; a later call with a different context still returns the first view.
		if (view == null) {
			view = new DocumentSearchViewImpl(module);
		}
		return view;
	}

	@Override
	public DocumentSearchBasePresenter getPresenter(ModuleContext<DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> module) throws Exception {
		// If the presenter constructor throws, the field stays null and the next call tries again,
		// reusing the view already cached.
		if (presenter == null) {
			// getView runs first, so the presenter is always built around the shared view.
			presenter = new DocumentSearchPresenterImpl(module, getView(module));
		}
		return presenter;
	}
}
