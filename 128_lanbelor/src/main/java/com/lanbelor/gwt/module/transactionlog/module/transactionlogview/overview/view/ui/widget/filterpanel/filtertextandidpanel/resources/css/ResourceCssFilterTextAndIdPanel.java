/*
 * Typed accessors for three CSS classes in that stylesheet; each @ClassName maps a hyphenated
 * selector to a method returning the class name GWT uses at runtime.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filtertextandidpanel.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssFilterTextAndIdPanel extends CssResource {

	@ClassName("filterTextAndIdPanelTextArea-layout")
	public String filterTextAndIdPanelTextAreaLayout();
	
	@ClassName("actionPanel-design")
	public String actionPanelDesign();
	
	@ClassName("actionPanel-layout")
	public String actionPanelLayout();
	
}
