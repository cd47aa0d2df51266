/*
 * Presenter subclass for the EBMP document search that adds no behaviour of its own to the base
 * presenter.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchebmp.client.module.mvp.presenter;

import com.google.gwt.event.shared.EventBus;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenterImpl;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;

public class DocumentSearchEBMPPresenterImpl extends DocumentSearchBasePresenterImpl {

	public DocumentSearchEBMPPresenterImpl(EventBus eventBus,DocumentSearchModuleBase moduleBase,SpiritGwtApplicationModuleConfig moduleClientConfig, DocumentSearchBaseView view) throws Exception {
		// Only the module's context and the view are handed to the base presenter. The event bus
		// and the module client configuration play no part here.
		super(moduleBase.getModuleContext(), view);

	}

}
