/*
 * Gives typed access to the CSS classes of the transaction log detail screen. Each annotated
 * method stands for the class named in its annotation and returns the name GWT gives that class
 * when it compiles the stylesheet.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * 
 * CSS-Resource Transactionlog-Detail-Module
 * 
 *
 */
public interface CssTransactionlogDetailModule
	extends CssResource
{
	@ClassName("imageLoadingIndicator")
	String imageLoadingIndicator();
	
	@ClassName("panelLoadingIndicator")
	String panelLoadingIndicator();
	
	@ClassName("logToolBarItem")
	String logToolBarItem();
	
	@ClassName("filterText")
	String filterText();
	
	@ClassName("panelDurationStatistic")
	String panelDurationStatistic();
	
	@ClassName("imageAction")
	String imageAction();
	
	@ClassName("gap")
	String gap();
	
	@ClassName("logPanel")
	String logPanel();
	
	@ClassName("panelStlEndpoint")
	String panelStlEndpoint();
	

}
