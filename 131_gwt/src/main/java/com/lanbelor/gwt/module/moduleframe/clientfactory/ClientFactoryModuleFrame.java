package com.lanbelor.gwt.module.moduleframe.clientfactory;

import com.google.gwt.safehtml.shared.SafeUri;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.moduleframe.presenter.ModuleFramePresenter;

/**
 * Creates the presenter of a frame module (GWT.create; the application binds the implementation).
 */
public interface ClientFactoryModuleFrame {

	ModuleFramePresenter getPresenter(ModuleContext<ModuleFramePresenter, SpiritGwtApplicationModuleConfig> moduleContext, SafeUri url) throws Exception;
}
