/*
 * Exposes CSS class names from the FitnessDashboard stylesheet to GWT code as typed accessor
 * methods, each returning the class name GWT generates for that selector. The @ClassName
 * annotations bind Java-style method names to the hyphenated selectors in the stylesheet.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssFitnessDashboardView extends CssResource
{
	// ##################################################################################################
	// ####################### Baseclasses from css file ####################################
	public static final String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/modules/fitnessdashboard/client/module/mvp/view/resources/css/FitnessDashboard.gss";

	/**
	 * Hyphenated selectors cannot be Java method names, so each annotation ties an accessor to its
	 * selector; renaming a selector in the stylesheet means changing the annotation too.
	 */
	@ClassName("quickchart-top-buffer")
	public String quickChartTopBuffer();

	@ClassName("total-top-buffer")
	public String totalTopBuffer();

	@ClassName("total-leftright-buffer")
	public String totalLeftRightBuffer();

	@ClassName("highlow-top-buffer")
	public String highlowTopBuffer();

	@ClassName("quickchart-header-buffer")
	public String quickchartHeaderBuffer();

	@ClassName("content-buffer")
	public String contentBuffer();

	@ClassName("right-buffer")
	public String rightBuffer();

	@ClassName("more-button")
	public String moreButton();

	@ClassName("chart")
	public String chart();

	@ClassName("timerange")
	public String timeRange();

	@ClassName("timerange-button")
	public String timeRangeButton();

	@ClassName("shadow")
	public String shadow();

	@ClassName("timerangedd")
	public String timeRangeDD();

	@ClassName("vertical-align")
	public String verticalAlign();

	@ClassName("settings-item")
	public String settingsItem();
	
	public String S();

	public String M();

	public String L();
	
	
	
}
