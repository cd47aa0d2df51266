/*
 * Builds the vaccination list screen from the medication list view and presenter classes, caching
 * one of each in static fields shared by every instance. getPresenter calls getView first, so the
 * presenter is constructed with the same view object that getView returns to other callers.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchvaccinationlist.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.module.mvp.presenter.DocumentSearchMedicationListPresenterImpl;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.module.mvp.view.DocumentSearchMedicationListViewImpl;

public class ClientFactoryDocumentSearchVaccinationListImpl implements ClientFactoryDocumentSearchVaccinationList	{

	protected static ClientFactory clientFactory = (ClientFactory) GWT.create(ClientFactory.class);
	protected static DocumentSearchBaseView view;
	protected static DocumentSearchBasePresenter presenter;

	public DocumentSearchBaseView getView(ModuleContext<DocumentSearchBasePresenter,SpiritGwtApplicationModuleConfig> moduleContext)	{

		// Only the first moduleContext is used to build the view; later calls return the cached
		// view and ignore their argument.
		if (view == null)	{
			// created once and then cached in a static field
			view = new DocumentSearchMedicationListViewImpl(moduleContext);
		}
		return view;
	}

	public DocumentSearchBasePresenter getPresenter(ModuleContext<DocumentSearchBasePresenter,SpiritGwtApplicationModuleConfig> moduleContext) throws Exception	{

		// If the presenter constructor throws, the field stays null and a later call retries,
		// reusing the already cached view.
		if (presenter == null)	{
			// created once and then cached in a static field
			presenter = new DocumentSearchMedicationListPresenterImpl(moduleContext,getView(moduleContext));
		}
		return presenter;
	}

}
