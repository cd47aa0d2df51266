/*
 * Typed accessors for two CSS class names; each @ClassName maps a hyphenated stylesheet name to a
 * Java method.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdatepanel.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssFilterDatePanel extends CssResource
{
	@ClassName("actionPanel-layout")
	public String actionPanelLayout();
	
	@ClassName("actionPanel-design")
	public String actionPanelDesign();
}
