/*
 * Declares the document detail view that the presenter drives: it shows a document, asks before
 * deleting one and passes metadata edits back to the presenter.
 */
package com.lanbelor.gwt.module.documentdetail.client.mvp.view;

import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.documentdetail.client.mvp.presenter.DocumentDetailPresenter;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentSelectionEvent.DocumentSelectionEventMode;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

public interface DocumentDetailView extends View<DocumentDetailPresenter> {

	/**
	 * Replaces whatever is shown; Detail and DetailDelete modes can make the document read-only.
	 */
	public void setDocument(DocumentClientDto documentClientDto, DocumentSelectionEventMode documentSelectionEventType, DocumentSearchDestination destination);

	public void onDocumentDelete(DocumentClientDto documentClientDto, DocumentSearchDestination destination);

	public void onMetadataUpdate(DocumentClientDto documentClientDto, DocumentSelectionEventMode documentSelectionEventType, DocumentSearchDestination destination);

	/**
	 * Applies to the current document only, not to its earlier versions.
	 */
	void setEnabled(boolean isEnabled);
}
