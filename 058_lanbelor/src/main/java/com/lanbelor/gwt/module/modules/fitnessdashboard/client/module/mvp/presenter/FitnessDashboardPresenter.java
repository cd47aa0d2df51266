/*
 * Presenter contract for the fitness dashboard. It adds a request that loads the overview tiles
 * for a named time range, and access to the event bus.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter;

import com.google.gwt.event.shared.EventBus;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view.FitnessDashboardView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public interface FitnessDashboardPresenter extends Presenter<FitnessDashboardPresenter, FitnessDashboardView>
{
	void getOverviewFitnessData(String range);
	EventBus getEventBus();
}
