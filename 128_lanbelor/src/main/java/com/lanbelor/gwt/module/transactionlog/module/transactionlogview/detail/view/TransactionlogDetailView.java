package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logstatistic.STLHistogram;
import com.lanbelor.gwt.module.transactionlog.module.stl.logstatistic.STLLogDurationStatistic;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.presenter.TransactionlogDetailPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.lanbelor.translog.query.obj.STLDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Transactionlog-Detail-Module View.
 * 
 *
 */
public interface TransactionlogDetailView
	extends View<TransactionlogDetailPresenter>
{

	/**
	 * Add the STLDto of the passed STLViewDto to the log history.
	 * 
	 * @param stlViewDto The STLViewDto whose STLDto is added to the log history. $NotNull$
	 */
	public void addLogToHistory(STLViewDto stlViewDto);

	/**
	 * Displays the log hierarchy.
	 * 
	 * @param currentActiveStlViewDto The STLViewDto of the current active log. $NotNull$
	 * @param stlDtos The hierarchy STLDtos of the current log. $NotNull$ $NotEmpty$
	 */
	public void displayHierarchy(STLViewDto currentActiveStlViewDto, ArrayList<STLDto> stlDtos);

	/**
	 * Sets the passed STLViewDto as active log.
	 * 
	 * @param stlViewDto The STLViewDto to set as active log. $NotNull$
	 */
	public void setActiveLog(STLViewDto stlViewDto);

	/**
	 * Displays the passed log-Render.
	 * 
	 * @param logRenderer The log-Renderer to display. $NotNull$
	 */
	public void displayLog(STLLogRenderer logRenderer);
	
	/**
	 * Displays the dialog-box with the passed log-Text.
	 * 
	 * @param logText The log text to display. $NotNull$
	 */
	public void displayLogToTextDialogBox(String logText);

	/**
	 * Displays the passed STLLogDurationStatistic-Panel.
	 * 
	 * @param stlLogDurationStatistic The STLLogDurationStatistic-Panel to display. $NotNull$
	 */
	public void displayDurationStatistic(STLLogDurationStatistic stlLogDurationStatistic);
	
	/**
	 * Displays the passed STLHistogram-Panel.
	 * 
	 * @param histoPanel The STLHistogram-Panel to display. $NotNull$
	 */
	public void displaHistogram(STLHistogram histoPanel);

	/**
	 * Sets the jump-labels.
	 * 
	 * @param jumpElements The jump-labels elements to set. $NotNull$
	 */
	public void setJumpElements(final List<STLParserNodeText> jumpElements);
	
	/**
	 * Gets the currently selected label element.
	 * 
	 * @return The currently selected label element. $Nullable$
	 */
	public STLParserNodeText getSelectedJumpElement();

	/**
	 * Displays the loading indicator for log.
	 */
	public void displayLoadingIndicatorLog();

	/**
	 * Displays the loading indicator for the duration statistics.
	 */
	public void displayLoadingIndicatorDurationStatistics();

	/**
	 * Displays the passed stl-endpoint.
	 * 
	 * @param text The text of the displayed stl-endpoint.
	 * @param color The color of the displayed stl-endpoint.
	 */
	public void displayStlEndpoint(String text, String color);

	/**
	 * Resets all the log data.
	 */
	public void resetLogData();
	
}
