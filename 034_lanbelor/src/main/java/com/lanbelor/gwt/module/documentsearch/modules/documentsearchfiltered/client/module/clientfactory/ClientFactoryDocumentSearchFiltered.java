/*
 * Contract for building the view and presenter of the filtered document search module from a
 * module context. The module calls getPresenter, and an implementation may build the view through
 * getView first.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;

public interface ClientFactoryDocumentSearchFiltered {
	/**
	 * Returns the view for the given context.
	 */
	DocumentSearchBaseView getView(ModuleContext<DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext);

	/**
	 * Returns the presenter for the given context; construction failures surface as checked
	 * exceptions.
	 */
	DocumentSearchBasePresenter getPresenter(ModuleContext<DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception;
}
