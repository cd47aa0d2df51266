package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.mvp.presenter.DocumentSearchMenuParentPresenter;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.mvp.view.DocumentSearchMenuParentView;

/**
 * Client factory creating the mvp instances of the document search menu parent.
 */
public interface ClientFactoryDocumentSearchMenuParent {
	/**
	 * @param moduleContext
	 * @return the view for gui
	 */
	DocumentSearchMenuParentView getView(
			ModuleContext<DocumentSearchMenuParentPresenter, SpiritGwtApplicationModuleConfig> moduleContext);

	/**
	 * @param moduleContext
	 * @return the presenter for gui
	 * @throws Exception
	 */
	DocumentSearchMenuParentPresenter getPresenter(
			ModuleContext<DocumentSearchMenuParentPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
			throws Exception;
}
