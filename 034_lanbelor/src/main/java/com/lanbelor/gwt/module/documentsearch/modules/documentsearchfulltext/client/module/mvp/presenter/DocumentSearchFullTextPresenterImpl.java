/*
 * Presenter for full-text document search; all behaviour comes from the base presenter.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfulltext.client.module.mvp.presenter;

import com.google.gwt.event.shared.EventBus;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenterImpl;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;

public class DocumentSearchFullTextPresenterImpl extends DocumentSearchBasePresenterImpl
{

	public DocumentSearchFullTextPresenterImpl( EventBus eventBus, DocumentSearchModuleBase module, SpiritGwtApplicationModuleConfig moduleClientConfig, DocumentSearchBaseView view ) throws Exception
	{
		// Only the module's context and the view reach the base class; the event bus and config
		// arguments are not forwarded.
		super(module.getModuleContext(), view);
	}
	
}
