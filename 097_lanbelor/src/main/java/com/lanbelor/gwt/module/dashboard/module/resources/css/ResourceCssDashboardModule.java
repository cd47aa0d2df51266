/*
 * GWT client bundle that exposes the dashboard stylesheet.
 */
package com.lanbelor.gwt.module.dashboard.module.resources.css;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

public interface ResourceCssDashboardModule extends ClientBundle {

    /**
     * A single compiler-generated instance shared by all callers.
     */
    ResourceCssDashboardModule ACCESS = GWT.create(ResourceCssDashboardModule.class);

    /**
     * Path resolves relative to this package.
     */
    @ClientBundle.Source("DashboardModule.css")
    CssDashboardModule cssDashboardModule();

}
