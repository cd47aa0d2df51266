/*
 * Lazily builds one EBMP view and one DocumentSearchPresenterImpl and caches them in static
 * fields. Every instance of this factory therefore returns the same pair.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchebmp.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearch.client.module.mvp.presenter.DocumentSearchPresenterImpl;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchebmp.client.module.mvp.view.DocumentSearchEBMPViewImpl;

public class ClientFactoryDocumentSearchEBMPImpl implements ClientFactoryDocumentSearchEBMP {

	protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);
	
	protected static DocumentSearchBaseView documentSearchViewFiltered = null;
	/**
	 * Created on the first call and reused afterwards, so a moduleBase passed in any later call is
	 * ignored.
	 */
	protected static DocumentSearchBasePresenter documentSearchPresenter = null;
			
	@Override
	public DocumentSearchBaseView getDocumentSearchView() {
		if (documentSearchViewFiltered == null) {
			documentSearchViewFiltered = new DocumentSearchEBMPViewImpl();
		}
		return documentSearchViewFiltered;
	}
	
	@Override
	public DocumentSearchBasePresenter getDocumentSearchPresenter(DocumentSearchModuleBase moduleBase)	throws Exception {
		if (documentSearchPresenter==null) {
			// Passes the cached view, so the presenter and getDocumentSearchView share the same
			// view instance.
			documentSearchPresenter=new DocumentSearchPresenterImpl(moduleBase.getModuleContext(), getDocumentSearchView());
		}
		return documentSearchPresenter;
	}
}
