/*
 * Shows the dashboard overview with GWT Material. It has no CSS resource bundle, which is why null
 * is passed to the base class. initializeInternal creates the grid row, and each addDashboard call
 * wraps a dashboard in a card inside a column and appends that column to the row.
 */
package com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.view;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.presenter.DashboardOverviewPresenter;
import com.lanbelor.gwt.mvp.view.ViewResizeBase;

import gwt.material.design.client.ui.MaterialCard;
import gwt.material.design.client.ui.MaterialCardContent;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialRow;

/**
 * The dashboard overview on GWT Material: the dashboards as cards in a responsive grid row (one,
 * two or three per row by screen width).
 */
public class DashboardOverviewViewMatImpl extends ViewResizeBase<DashboardOverviewPresenter, Object>
		implements DashboardOverviewView {

	protected MaterialRow dashboardRow;

	public DashboardOverviewViewMatImpl(ModuleContext<DashboardOverviewPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
		// Null stands for the resources, since this view styles only through Material components.
		super(null, moduleContext);
	}

	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback) {
		dashboardRow = new MaterialRow();
		initWidget(dashboardRow);
		// Setup is synchronous, so success is reported at once.
		callback.onSuccess(true);
	}

	@Override
	public void addDashboard(Widget dashboard, String moduleId) {
		MaterialCardContent content = new MaterialCardContent();
		content.add(dashboard);
		MaterialCard card = new MaterialCard();
		// The card is titled with the raw module id, not a display name.
		card.setTitle(moduleId);
		card.add(content);
		// Spans out of 12 grid columns for small, medium and large screens: 12 gives one card per
		// row, 6 gives two and 4 gives three.
		MaterialColumn column = new MaterialColumn(12, 6, 4);
		column.add(card);
		dashboardRow.add(column);
	}
}
