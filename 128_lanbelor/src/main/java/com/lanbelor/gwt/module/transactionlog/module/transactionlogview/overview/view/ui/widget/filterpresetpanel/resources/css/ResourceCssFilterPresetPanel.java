/*
 * Maps four hyphenated class names from the filter preset panel stylesheet to Java accessors, so
 * widgets read the class names GWT may rename at runtime instead of hard-coding them.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssFilterPresetPanel extends CssResource {

	@ClassName("labelSettings-layout")
	public String labelSettingsLayout();

	@ClassName("labelSettings-design")
	public String labelSettingsDesign();

	@ClassName("filterPanelPart-layout")
	public String filterPanelPartLayout();

	@ClassName("filterPanelButtonPart-layout")
	public String filterPanelButtonPartLayout();

}
