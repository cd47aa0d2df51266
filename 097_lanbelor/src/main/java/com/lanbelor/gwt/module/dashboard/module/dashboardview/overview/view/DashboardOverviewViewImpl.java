/*
 * Shows the dashboard overview with plain GWT widgets. initializeInternal must run first: it
 * injects the module CSS and creates the scrolled flow panel, and addDashboard then appends one
 * styled box per module dashboard to that panel.
 */
package com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.view;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.presenter.DashboardOverviewPresenter;
import com.lanbelor.gwt.module.dashboard.module.resources.css.ResourceCssDashboardModule;
import com.lanbelor.gwt.mvp.view.ViewResizeBase;

/**
 * The dashboard overview on plain GWT widgets: the dashboards one after the other in a scrolled
 * panel, each in a box named after its module.
 */
public class DashboardOverviewViewImpl extends ViewResizeBase<DashboardOverviewPresenter, ResourceCssDashboardModule>
		implements DashboardOverviewView {

	protected FlowPanel dashboardPanel;

	public DashboardOverviewViewImpl(ModuleContext<DashboardOverviewPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
		super(ResourceCssDashboardModule.ACCESS, moduleContext);
	}

	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback) {
		// The CSS is injected before any box uses the filterPanel style name, so the style rules
		// are present when boxes are added.
		resources.cssDashboardModule().ensureInjected();
		dashboardPanel = new FlowPanel();
		// Only the scroll panel becomes the view's widget; dashboards go into the flow panel
		// inside it, so the list scrolls as it grows.
		initWidget(new ScrollPanel(dashboardPanel));
		// Setup is synchronous, so success is reported at once.
		callback.onSuccess(true);
	}

	@Override
	public void addDashboard(Widget dashboard, String moduleId) {
		SimplePanel box = new SimplePanel(dashboard);
		box.setStyleName(resources.cssDashboardModule().filterPanel());
		// Tags the box element with the module id, which makes each dashboard identifiable in the
		// DOM.
		box.getElement().setAttribute("data-module", moduleId);
		dashboardPanel.add(box);
	}
}
