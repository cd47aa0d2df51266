package com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.mvp.view.GPDataView;

/**
 * Both getters return shared singletons, not a new object per call.
 */
public interface ClientFactoryGPData {

	/**
	 * Provides the singleton {@link GPDataView} implementation of
	 * this {@link ClientFactoryGPData}
	 * @return a {@link GPDataView}
	 */
	public GPDataView getView(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext);

	/**
	 * Provides the singleton {@link GPDataPresenter} implementation of
	 * this {@link ClientFactoryGPData}
	 * @return a {@link GPDataPresenter}
	 */
	public GPDataPresenter getPresenter(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) 
			throws Exception;
}
