/*
 * GWT client bundle exposing one stylesheet, compiled from css/FilterDatePanel.css relative to
 * this package, through a single shared instance.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdatepanel.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdatepanel.resources.css.ResourceCssFilterDatePanel;

public interface ResourcesFilterDatePanel extends ClientBundle
{
	/**
	 * Built once by deferred binding when the interface is first loaded, so every caller shares
	 * the same bundle.
	 */
	public static final ResourcesFilterDatePanel INSTANCE = GWT.create(ResourcesFilterDatePanel.class);
	
	@Source("css/FilterDatePanel.css")
    public ResourceCssFilterDatePanel css();
}
