/*
 * Bundles the FilterTextAndIdPanel stylesheet as a GWT client resource, with one shared INSTANCE
 * created by deferred binding, so callers reach the CSS through css() and inject it from there.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filtertextandidpanel.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filtertextandidpanel.resources.css.ResourceCssFilterTextAndIdPanel;

public interface ResourcesFilterTextAndIdPanel extends ClientBundle {

	public static final ResourcesFilterTextAndIdPanel INSTANCE = GWT.create(ResourcesFilterTextAndIdPanel.class);
	
	@Source("css/FilterTextAndIdPanel.css")
	public ResourceCssFilterTextAndIdPanel css();
	
}
