/*
 * Declares a GWT client bundle with one accessor that supplies the filter preset panel stylesheet
 * as a typed CSS resource. INSTANCE is created once through deferred binding and is shared by all
 * callers.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.resources.css.ResourceCssFilterPresetPanel;

public interface ResourcesFilterPresetPanel extends ClientBundle {

	ResourcesFilterPresetPanel INSTANCE = GWT.create(ResourcesFilterPresetPanel.class);

	@Source("css/FilterPresetPanel.css")
	public ResourceCssFilterPresetPanel css();

}
