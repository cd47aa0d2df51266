/*
 * Builds the vaccination search screen from a filtered document-search view and the general
 * document-search presenter, holding one of each in static fields. getPresenter calls getView
 * before constructing the presenter, so the presenter is wired to the same cached view that
 * getView hands out, whichever method is called first.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchvaccination.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearch.client.module.mvp.presenter.DocumentSearchPresenterImpl;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module.mvp.view.DocumentSearchFilteredViewImpl;

public class ClientFactoryDocumentSearchVaccinationImpl implements ClientFactoryDocumentSearchVaccination	{

	protected static ClientFactory clientFactory = (ClientFactory) GWT.create(ClientFactory.class);
	/**
	 * Static, so a single view is shared by every instance of this factory.
	 */
	protected static DocumentSearchBaseView view;
	protected static DocumentSearchBasePresenter presenter;

	public DocumentSearchBaseView getView(ModuleContext<DocumentSearchBasePresenter,SpiritGwtApplicationModuleConfig> moduleContext)	{

		// Only the first call's moduleContext reaches the view; later calls return the cached view
		// and ignore their argument.
		if (view == null)	{
			// created once and then cached in a static field
			view = new DocumentSearchFilteredViewImpl(moduleContext);
		}
		return view;
	}

	public DocumentSearchBasePresenter getPresenter(ModuleContext<DocumentSearchBasePresenter,SpiritGwtApplicationModuleConfig> moduleContext) throws Exception	{

		// If the presenter constructor throws, this field stays null and a later call tries again,
		// reusing the view already cached by getView.
		if (presenter == null)	{
			// created once and then cached in a static field
			presenter = new DocumentSearchPresenterImpl(moduleContext,getView(moduleContext));
		}
		return presenter;
	}

}
