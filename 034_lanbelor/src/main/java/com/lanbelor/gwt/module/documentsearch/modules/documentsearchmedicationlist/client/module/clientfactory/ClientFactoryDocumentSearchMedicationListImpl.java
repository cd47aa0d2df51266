/*
 * Lazily builds one view and one presenter and keeps both in static fields, so every factory
 * instance hands out the same pair. getPresenter calls getView, which wires that shared view into
 * the presenter. The module context passed on the first call is the one kept; later calls ignore
 * their argument once the objects exist.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.module.mvp.presenter.DocumentSearchMedicationListPresenterImpl;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.module.mvp.view.DocumentSearchMedicationListViewImpl;

/**
 * Implementation of {@link ClientFactoryDocumentSearchMedicationList},
 * 
 */
public class ClientFactoryDocumentSearchMedicationListImpl implements
		ClientFactoryDocumentSearchMedicationList {

	protected static ClientFactory clientFactory = GWT
			.create(ClientFactory.class);

	/**
	 * Static, so the view is shared across all factory instances and module objects.
	 */
	protected static DocumentSearchBaseView view;
	protected static DocumentSearchBasePresenter presenter;

	@Override
	public DocumentSearchBaseView getView(
			ModuleContext<DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
		// The view is created only on the first call; a later context does not replace it.
		if (view == null) {
			view = new DocumentSearchMedicationListViewImpl(moduleContext);
		}
		return view;
	}

	@Override
	public DocumentSearchBasePresenter getPresenter(
			ModuleContext<DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception {
		if (presenter == null) {
			// Building the presenter through getView ensures it receives the cached view rather
			// than a fresh one.
			presenter = new DocumentSearchMedicationListPresenterImpl(
					moduleContext, getView(moduleContext));
		}
		return presenter;
	}
	

}
