/*
 * Typed access to the class names in the overview module's stylesheet. Each accessor returns the
 * class name to set on a widget. The @ClassName annotation ties it to the selector written in the
 * CSS file, so a method name may differ from its selector. The groups cover the generic filter
 * panels and the distinct-value panel with its header, filter and list box parts.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface CssTransactionlogOverviewModule extends CssResource {
	/**
	 * Every accessor needs a matching selector in the CSS source, or GWT rejects the bundle at
	 * compile time.
	 */
	@ClassName(value = "filterPanel")
	String filterPanel();	
	
	@ClassName(value = "filterValuePanel")
	String filterValuePanel();	
	
	@ClassName(value = "filterValuePanelHeader")
	String filterValuePanelHeader();	
	
	@ClassName(value = "filterValuePanelContent")
	String filterValuePanelContent();
	
	@ClassName(value = "filterTextAndIdPanelTextArea")
	String filterTextAndIdPanelTextArea();
	
	/**********DISTINCT VALUE PANEL STARTS****************/
	
	@ClassName(value = "filterDistinctValuePanel")
	String filterDistinctValuePanel();
	
	//HEADER PANEL
	@ClassName(value = "filterDistinctValuePanelHeaderPart")
	String filterDistinctValuePanelHeaderPart();
	
	@ClassName(value = "filterDistinctValuePanelHeaderListBoxPart")
	String filterDistinctValuePanelHeaderListBoxPart();
	
	@ClassName(value = "filterDistinctValuePanelHeaderListBox")
	String filterDistinctValuePanelHeaderListBox();
	
	@ClassName(value = "filterDistinctValuePanelHeaderButtonPart")
	String filterDistinctValuePanelHeaderButtonPart();

	@ClassName(value = "filterDistinctValuePanelHeaderButton")
	String filterDistinctValuePanelHeaderButton();

	@ClassName(value = "filterDistinctValuePanelDistinctFilterPart")
	String filterDistinctValuePanelDistinctFilterPart();
	
	@ClassName(value = "filterDistinctValuePanelDistinctFilterTextBoxPart")
	String filterDistinctValuePanelDistinctFilterTextBoxPart();
	
	@ClassName(value = "filterDistinctValuePanelDistinctFilterTextBox")
	String filterDistinctValuePanelDistinctFilterTextBox();

	@ClassName(value = "filterDistinctValuePanelDistinctFilterButtonPart")
	String filterDistinctValuePanelDistinctFilterButtonPart();
	
	@ClassName(value = "filterDistinctValuePanelDistinctFilterButton")
	String filterDistinctValuePanelDistinctFilterButton();
	
	/**
	 * Values is plural here in both the method and the class name; the stylesheet selector must
	 * use the same spelling.
	 */
	@ClassName(value = "filterDistinctValuesPanelDistinctListBoxDistinctValues")
	String filterDistinctValuesPanelDistinctListBoxDistinctValues();
	
	
	/**
	 * This list box part and the list box below are separate classes from the header list box
	 * classes above.
	 */
	@ClassName(value = "filterDistinctValuePanelDistinctValueListBoxPart")
	String filterDistinctValuePanelDistinctValueListBoxPart();

	@ClassName(value = "filterDistinctValuePanelDistinctValueListBox")
	String filterDistinctValuePanelDistinctValueListBox();
	
}
