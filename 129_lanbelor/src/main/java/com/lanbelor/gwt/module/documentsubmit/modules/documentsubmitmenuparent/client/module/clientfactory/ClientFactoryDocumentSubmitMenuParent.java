/*
 * Declares how the menu parent module obtains its view and presenter for a given module context.
 * The implementation builds the presenter around the view from getView.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.mvp.presenter.DocumentSubmitMenuParentPresenter;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.mvp.view.DocumentSubmitMenuParentView;

public interface ClientFactoryDocumentSubmitMenuParent
{
	DocumentSubmitMenuParentView				getView(ModuleContext<DocumentSubmitMenuParentPresenter, SpiritGwtApplicationModuleConfig> moduleContext);
	/**
	 * Declared to throw because building the presenter can throw, as the presenter constructor
	 * does.
	 */
	DocumentSubmitMenuParentPresenter			getPresenter(ModuleContext<DocumentSubmitMenuParentPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception;
}
