/*
 * GWT client bundle that gives the dashboard overview module its icon as an SVG resource from
 * moduleIconDashboard.svg.
 */
package com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.resources.images;

import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * The images of the dashboard overview module.
 */
public interface ResourceImagesDashboardOverviewModule extends ClientBundle {

	@Source("moduleIconDashboard.svg")
	SVGResource moduleIcon();
}
