/*
 * Declares the presenter contract for the document search screen, tied to DocumentSearchBaseView
 * through the generic Presenter type. Implementations hold the current patient and run searches
 * from three kinds of query arguments: XdsQArgs, XdsQArgsMPQ and CmpdQArgs. Each search delivers
 * its results into a DocumentSearchResultContainer. The contract also covers exporting folders and
 * documents, resubmitting a source submit request, exporting an import request and exposing a
 * document-view event handler.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter;

import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgs;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgs;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsMPQ;
import com.lanbelor.ehr.base.plugin.xdssource.data.ISImportRequest;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEventHandler;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

import java.util.List;

public interface DocumentSearchBasePresenter extends Presenter<DocumentSearchBasePresenter, DocumentSearchBaseView>
{
	void setPatient(EhrPatientClientDto ehrPatient);
	
	EhrPatientClientDto getPatient();
	
	/**
	 * Each two-argument search has a four-argument counterpart that also takes a
	 * DocumentSearchDestination and a force flag.
	 */
	void searchDocument(XdsQArgs xdsQArgs, DocumentSearchResultContainer documentSearchResultContainer);
	
	void searchDocument(XdsQArgs xdsQArgs, DocumentSearchResultContainer documentSearchResultContainer, DocumentSearchDestination documentSearchDestination, boolean force);
	
	void searchDocument(XdsQArgsMPQ xdsQArgsMPQ, DocumentSearchResultContainer documentSearchResultContainer);
	
	void searchDocument(XdsQArgsMPQ xdsQArgsMPQ, DocumentSearchResultContainer documentSearchResultContainer, DocumentSearchDestination documentSearchDestination, boolean force);
	
	void searchDocument(CmpdQArgs xdsQArgsMPQ, DocumentSearchResultContainer documentSearchResultContainer);
	
	void searchDocument(CmpdQArgs xdsQArgsMPQ, DocumentSearchResultContainer documentSearchResultContainer, DocumentSearchDestination documentSearchDestination, boolean force);
	
	/**
	 * Unlike the other actions, export of folder and document lists reports a boolean outcome to
	 * the caller.
	 */
	boolean exportDocuments(List<FolderClientDto> folderClientDtoList, List<DocumentClientDto> documentClientDtoList);
	
	void reSubmit(XdsSrcSubmitReq xdsSrcSubmitReq);
	
	void export(ISImportRequest isImportRequest);
	
	DocumentViewEventHandler getDocumentViewEventHandler();
}
