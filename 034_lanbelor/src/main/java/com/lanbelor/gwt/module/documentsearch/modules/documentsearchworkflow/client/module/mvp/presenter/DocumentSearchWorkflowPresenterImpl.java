/*
 * Presenter for the workflow document search that adds no behaviour of its own: it only hands the
 * module's context and the view to the base presenter.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchworkflow.client.module.mvp.presenter;

import com.google.gwt.event.shared.EventBus;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenterImpl;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;

/**
*   <b>DocumentSearchWorkflowPresenterImpl</b><br />
*   <br />
*   Presenter implementation of the document search workflow module
*
*/
public class DocumentSearchWorkflowPresenterImpl extends DocumentSearchBasePresenterImpl {
	
	public DocumentSearchWorkflowPresenterImpl(EventBus eventBus, DocumentSearchModuleBase module, 
			SpiritGwtApplicationModuleConfig moduleClientConfig, DocumentSearchBaseView view) throws Exception {
		// The module must not be null, because its context is read before the base constructor
		// runs; the event bus and module client config parameters are not passed on.
		super(module.getModuleContext(), view);
	}
	
	
}
