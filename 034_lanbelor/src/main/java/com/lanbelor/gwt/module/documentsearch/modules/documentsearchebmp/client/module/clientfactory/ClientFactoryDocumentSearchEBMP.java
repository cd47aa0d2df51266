/*
 * Contract for building the document search view and its presenter; the presenter needs the owning
 * module to obtain its context.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchebmp.client.module.clientfactory;

import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;

public interface ClientFactoryDocumentSearchEBMP {
	public DocumentSearchBaseView getDocumentSearchView();
	/**
	 * Declared to throw because building the presenter can fail.
	 */
	public DocumentSearchBasePresenter getDocumentSearchPresenter(DocumentSearchModuleBase moduleBase)	throws Exception;
}
