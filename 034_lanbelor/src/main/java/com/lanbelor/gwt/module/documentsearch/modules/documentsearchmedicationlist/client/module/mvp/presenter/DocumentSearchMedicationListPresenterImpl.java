/*
 * Adapts the base document search presenter to the medication list. After the base initialization
 * succeeds, it registers handlers for two remote action steps and then reports success. A compound
 * query result is shown as a single table row built from the first returned document.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.module.mvp.presenter;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.handler.RemoteActionStepHandler;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenterImpl;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchResultContainer;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.ArrayList;
import java.util.List;

public class DocumentSearchMedicationListPresenterImpl extends DocumentSearchBasePresenterImpl{

public DocumentSearchMedicationListPresenterImpl(
			ModuleContext<DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext,
			DocumentSearchBaseView view) throws Exception {
		super(moduleContext, view);
	}

	@Override
	public void afterInitialized(final AsyncCallback<Boolean> callback) {
		
		// Wraps the caller's callback so that the handlers are registered only after the base
		// initialization succeeds; a failure is passed on unchanged and nothing is registered.
		super.afterInitialized(new AsyncCallback<Boolean>() {

			@Override
			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			@Override
			public void onSuccess(Boolean result) {
				
				// register remote action handler
				registerRemoteActionHandler(ModuleRemoteActionStep.SEARCH_MEDICATION, new RemoteActionStepHandler() {
					// The handler does nothing and does not invoke the callback it receives.
					@Override
					public void execute(AsyncCallback<Boolean> callback) {
						// do nothing
					}
				});
				
				// The vaccination list step also gets a handler, although the module constructor
				// declares only SEARCH_MEDICATION as supported.
				registerRemoteActionHandler(ModuleRemoteActionStep.SEARCH_VACCINATION_LIST, new RemoteActionStepHandler() {
					@Override
					public void execute(AsyncCallback<Boolean> callback) {
						// do nothing
					}
				});

				// Reports success to the original caller only after both handlers are in place.
				callback.onSuccess(true);
				
			}
		});
		
		
	}
	
	
	/**
	 * The isMultiDestinationQuery flag is not consulted; each call replaces the result view with
	 * one row.
	 */
	@Override
	protected void processCmpdQueryResult(EhrXdsQRsp result, DocumentSearchResultContainer searchResultContainer, DocumentSearchDestination destination, boolean isMultiDestinationQuery) {		
		
		// Only the first document is used and any others are ignored; an empty list makes get(0)
		// throw IndexOutOfBoundsException, and the cast fails if the element is not a
		// DocumentClientDto.
		final DocumentClientDto document = (DocumentClientDto) result.getResponseData().getDocuments().get(0);
		
		// The container gets the same view event handler that the row receives, so both respond to
		// document view events alike.
		searchResultContainer.setDocumentViewEventHandler(documentViewEventHandler);
		// Index 0 is the position of the row in the table, which holds only this one row.
		DocumentTableRow documentTableRow = new DocumentTableRow(0, getModule(), eventBus, selectedPatient, patientSearchDestination, document, destination, searchResultContainer, documentViewEventHandler);
		
		// The view's setSearchResult takes a list, so the single row is wrapped in one.
		List<DocumentTableRow> documentTableRows = new ArrayList<DocumentTableRow>();
		documentTableRows.add(documentTableRow);
		
		// show the single document in the result view
		((DocumentSearchBaseView) view).setSearchResult(null, null,documentTableRows, null);
		
	}
	

	
	

}
