/*
 * Declares a GWT client bundle that packages the distinct-values filter preset stylesheet behind a
 * typed CSS accessor. The shared INSTANCE comes from deferred binding, and its CSS takes effect
 * only once ensureInjected has been called on it.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.resources.css.ResourceCssFilterPresetPanelDistinctValues;

public interface ResourcesFilterPresetPanelDistinctValues extends ClientBundle {

	ResourcesFilterPresetPanelDistinctValues INSTANCE = GWT.create(ResourcesFilterPresetPanelDistinctValues.class);

	@Source("css/FilterPresetPanelDistinctValues.css")
	public ResourceCssFilterPresetPanelDistinctValues css();

}
