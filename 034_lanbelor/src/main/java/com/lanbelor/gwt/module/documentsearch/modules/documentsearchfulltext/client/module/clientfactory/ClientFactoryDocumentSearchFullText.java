/*
 * Factory contract for the full-text search module's view and presenter. The presenter getter
 * needs the owning module and may throw.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfulltext.client.module.clientfactory;

import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;

public interface ClientFactoryDocumentSearchFullText
{
	public DocumentSearchBaseView getDocumentSearchView();
	
	/**
	 * The module is passed so the presenter can read its context.
	 */
	public DocumentSearchBasePresenter getDocumentSearchPresenter( DocumentSearchModuleBase module ) throws Exception;


}
