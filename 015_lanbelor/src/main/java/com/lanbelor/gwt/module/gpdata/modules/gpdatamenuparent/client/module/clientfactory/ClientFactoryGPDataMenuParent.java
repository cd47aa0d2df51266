/*
 * Contract for producing the menu parent view and presenter from a module context. Only
 * getPresenter declares that it may throw, so callers must be ready to handle a failed presenter
 * construction.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.mvp.presenter.GPDataMenuParentPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.mvp.view.GPDataMenuParentView;

public interface ClientFactoryGPDataMenuParent {

	public GPDataMenuParentView getView(ModuleContext<GPDataMenuParentPresenter, SpiritGwtApplicationModuleConfig> moduleContext);

	public GPDataMenuParentPresenter getPresenter(ModuleContext<GPDataMenuParentPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception;

}
