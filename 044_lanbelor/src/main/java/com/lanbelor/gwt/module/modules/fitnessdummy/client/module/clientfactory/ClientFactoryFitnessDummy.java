/*
 * Contract for getting this module's view and presenter from a module and its client config. Its
 * two methods take the same two arguments in opposite order.
 */
package com.lanbelor.gwt.module.modules.fitnessdummy.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.fitnessdummy.client.module.FitnessDummyModule;
import com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.presenter.FitnessDummyPresenter;
import com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.view.FitnessDummyView;


public interface ClientFactoryFitnessDummy {
	FitnessDummyView getFitnessDummyView(SpiritGwtApplicationModuleConfig moduleClientConfig, FitnessDummyModule module);
	FitnessDummyPresenter getFitnessDummyPresenter(FitnessDummyModule module, SpiritGwtApplicationModuleConfig moduleClientConfig_) throws Exception;
}
