/*
 * Maps selectors from the forward queue module's stylesheet to the class names widgets should use.
 * Each method returns the runtime name for the selector given in its @ClassName.
 */
package com.lanbelor.gwt.module.forwardqueue.module.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface CssForwardQueueModule extends CssResource {

	/**
	 * Styles take effect only after ensureInjected() has been called on the instance from
	 * ResourceCssForwardQueueModule.
	 */
	@ClassName("filterPanel")
	public String filterPanel();
	
	@ClassName("filterValuePanel")
	public String filterValuePanel();

	@ClassName("filterValuePanelHeader")
	public String filterValuePanelHeader();
	
	@ClassName("filterValuePanelContent")
	public String filterValuePanelContent();
	
	@ClassName("filterTextAndIdPanelTextArea")
	public String filterTextAndIdPanelTextArea();
	
	@ClassName("filterDistinctValuePanel")
	public String filterDistinctValuePanel();
	
	@ClassName("filterDistinctValuePanelHeaderPart")
	public String filterDistinctValuePanelHeaderPart();
	
	@ClassName("filterDistinctValuePanelHeaderListBoxPart")
	public String filterDistinctValuePanelHeaderListBoxPart();
	
	@ClassName("filterDistinctValuePanelHeaderListBox")
	public String filterDistinctValuePanelHeaderListBox();
	
	@ClassName("filterDistinctValuePanelHeaderButtonPart")
	public String filterDistinctValuePanelHeaderButtonPart();
	
	@ClassName("filterDistinctValuePanelHeaderButton")
	public String filterDistinctValuePanelHeaderButton();
	
	@ClassName("filterDistinctValuePanelDistinctFilterPart")
	public String filterDistinctValuePanelDistinctFilterPart();
	
	@ClassName("filterDistinctValuePanelDistinctFilterTextBoxPart")
	public String filterDistinctValuePanelDistinctFilterTextBoxPart();
	
	@ClassName("filterDistinctValuePanelDistinctFilterTextBox")
	public String filterDistinctValuePanelDistinctFilterTextBox();
	
	@ClassName("filterDistinctValuePanelDistinctFilterButtonPart")
	public String filterDistinctValuePanelDistinctFilterButtonPart();
	
	@ClassName("filterDistinctValuePanelDistinctFilterButton")
	public String filterDistinctValuePanelDistinctFilterButton();
	
	/**
	 * The returned strings are plain class names, so they go to addStyleName or class attributes
	 * without a leading dot.
	 */
	@ClassName("filterDistinctValuePanelDistinctValueListBoxPart")
	public String filterDistinctValuePanelDistinctValueListBoxPart();
	
	@ClassName("filterDistinctValuePanelDistinctValueListBox")
	public String filterDistinctValuePanelDistinctValueListBox();
	
}
