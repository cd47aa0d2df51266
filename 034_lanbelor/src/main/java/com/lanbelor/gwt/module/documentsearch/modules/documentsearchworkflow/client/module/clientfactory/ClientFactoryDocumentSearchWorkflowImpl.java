/*
 * Builds the workflow view and presenter lazily and keeps one of each in static fields. The
 * presenter is built from the shared event bus, the given module and config, and the cached view.
 * Every factory instance therefore returns the same objects after the first call.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchworkflow.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchworkflow.client.module.mvp.presenter.DocumentSearchWorkflowPresenterImpl;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchworkflow.client.module.mvp.view.DocumentSearchWorkflowViewImpl;

/**
 * Because the cache fields are static, creating new factory instances does not produce new views
 * or presenters.
 */
public class ClientFactoryDocumentSearchWorkflowImpl implements ClientFactoryDocumentSearchWorkflow {

	/**
	 * Supplies the event bus that the presenter is built with.
	 */
	protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);

	/**
	 * Static, so one view is shared by every instance of this factory.
	 */
	protected static DocumentSearchBaseView documentSearchWorkflowView;
	protected static DocumentSearchBasePresenter documentSearchWorkflowPresenter;

	/**
	 * The config argument is not used in this method; the view is built without it.
	 */
	@Override
	public DocumentSearchBaseView getDocumentSearchWorkflowView(SpiritGwtApplicationModuleConfig moduleClientConfig) {
		// Only the first call creates the view; later calls return the same object.
		if (documentSearchWorkflowView == null) {
			documentSearchWorkflowView = new DocumentSearchWorkflowViewImpl();
		}
		return documentSearchWorkflowView;
	}

	/**
	 * The module and config are used only on the first call; later calls ignore them and return
	 * the cached presenter.
	 */
	@Override
	public DocumentSearchBasePresenter getDocumentSearchWorkflowPresenter(DocumentSearchModuleBase module, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception {
		if (documentSearchWorkflowPresenter == null) {
			// The view comes from the lazy getter, so presenter and view always pair up. If the
			// constructor throws, the field stays null and the next call tries again.
			documentSearchWorkflowPresenter = new DocumentSearchWorkflowPresenterImpl(clientFactory.getEventBus(), module, moduleClientConfig, getDocumentSearchWorkflowView(moduleClientConfig));
		}
		return documentSearchWorkflowPresenter;
	}

}
