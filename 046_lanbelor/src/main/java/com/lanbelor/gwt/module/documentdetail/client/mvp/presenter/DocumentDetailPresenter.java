package com.lanbelor.gwt.module.documentdetail.client.mvp.presenter;

import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.documentdetail.client.mvp.view.DocumentDetailView;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentSelectionEvent;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * Presenter for the document detail view. Both operations send an asynchronous request to the XDS
 * source. A null destination means the request carries no explicit XDS source.
 */
public interface DocumentDetailPresenter extends Presenter<DocumentDetailPresenter, DocumentDetailView> {

  /**
   * Deletes the provided Document at the given XDS
   * 
   * @param document
   * @param destination
   */
  void deleteDocument(DocumentClientDto document, DocumentSearchDestination destination);

  /**
   * Updates the meta information of the provided document at the given XDS
   * 
   * @param document
   * @param mode
   * @param destination
   */
  void updateDocument(DocumentClientDto document, DocumentSelectionEvent.DocumentSelectionEventMode mode, DocumentSearchDestination destination);

}
