/*
 * Gives typed access to the CSS class names used by the transaction log's result table, tree and
 * render cells, statistic panel buttons and histogram navigation. Each @ClassName fixes the
 * selector a method maps to, so renaming a method keeps the same CSS class, and GWT's strict CSS
 * checking requires every such name to appear in the stylesheet.
 */
package com.lanbelor.gwt.module.transactionlog.module.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface CssTransactionlogModule extends CssResource {
	
	@ClassName("resultTableOverviewColumnHeaders")
	String resultTableOverviewColumnHeaders();
	
	@ClassName("stlContentCell")
	String stlContentCell();
	
	@ClassName("stlCellTreeElementTextCell")
	String stlCellTreeElementTextCell();
	
	@ClassName("stlRenderCellNodeText")
	String stlRenderCellNodeText();
	
	@ClassName("stlRenderCellNodeTextRefBufferContent")
	String stlRenderCellNodeTextRefBufferContent();
	
	@ClassName("stlRenderCellNodeRefBufferSubthread")
	String stlRenderCellNodeRefBufferSubthread();
	
	@ClassName("stlRenderCellElementRefBufferContent")
	String stlRenderCellElementRefBufferContent();
	
	@ClassName("stlRenderHtmlBuilderNodeRefNodeDiv")
	String stlRenderHtmlBuilderNodeRefNodeDiv();
	
	@ClassName("stlRenderCellNodeHighlighted")
	String stlRenderCellNodeHighlighted();
	
	@ClassName("stlRenderCellNodeImage")
	String stlRenderCellNodeImage();
	
	@ClassName("stlLogDurationStatisticPanelButtons")
	String stlLogDurationStatisticPanelButtons();
	
	@ClassName("stlHistogramPanelNav")
	String stlHistogramPanelNav();
	
}
