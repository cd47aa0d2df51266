/*
 * Lazily creates one document search menu parent view and one presenter, and returns the same
 * instances on every later call. Both are kept in static fields, so all instances of this factory
 * share them. getPresenter obtains its view through getView, so the presenter is always wired to
 * the cached view.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.mvp.presenter.DocumentSearchMenuParentPresenter;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.mvp.presenter.DocumentSearchMenuParentPresenterImpl;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.mvp.view.DocumentSearchMenuParentView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.mvp.view.DocumentSearchMenuParentViewImpl;

/**
 * By the clientfactory implementation the creation of the mvp instances is only
 * one time accessible and is a singleton.
 * 
 */
public class ClientFactoryDocumentSearchMenuParentImpl implements
		ClientFactoryDocumentSearchMenuParent {
	protected static ClientFactory clientFactory = GWT
			.create(ClientFactory.class);
	protected static DocumentSearchMenuParentView view;
	protected static DocumentSearchMenuParentPresenter presenter;

	@Override
	public DocumentSearchMenuParentView getView(ModuleContext<DocumentSearchMenuParentPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
		// Only the moduleContext of the first call is used; later calls return the cached view
		// whatever context they pass.
		if (view == null) {
			view = new DocumentSearchMenuParentViewImpl(moduleContext);
		}
		return view;
	}

	@Override
	public DocumentSearchMenuParentPresenter getPresenter(
			ModuleContext<DocumentSearchMenuParentPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
			throws Exception {
		// If the presenter constructor throws, presenter stays null while the view stays cached,
		// so the next call retries with that same view.
		if (presenter == null) {
			presenter = new DocumentSearchMenuParentPresenterImpl(moduleContext,
					getView(moduleContext));
		}
		return presenter;
	}
}
