package com.lanbelor.gwt.module.documentsearch.modules.documentsearch.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;

/**
 * Factory returning the view and presenter instances of the document search module.
 * 
 */
public interface ClientFactoryDocumentSearch {

	/**
	 * Return instance of View.
	 * 
	 * @param module
	 *            module context
	 * 
	 * @return View instance.
	 */
	public DocumentSearchBaseView getView(ModuleContext<DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> module);

	/**
	 * Return instance of Presenter.
	 * 
	 * @param module
	 *            module context
	 * 
	 * @return Presenter instance.
	 * @throws Exception
	 *             if the presenter cannot be created
	 */
	public DocumentSearchBasePresenter getPresenter(ModuleContext<DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> module) throws Exception;
}
