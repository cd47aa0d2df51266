/*
 * Declares how the dashboard module obtains its view and presenter; the module gets an
 * implementation through GWT.create, so the concrete factory is picked by GWT deferred binding,
 * not by this code.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.FitnessDashboardModule;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.FitnessDashboardPresenter;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view.FitnessDashboardView;

public interface ClientFactoryFitnessDashboard
{
	FitnessDashboardView getFitnessDashboardView(FitnessDashboardModule module);

	FitnessDashboardPresenter getFitnessDashboardPresenter(FitnessDashboardModule module, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception;
}
