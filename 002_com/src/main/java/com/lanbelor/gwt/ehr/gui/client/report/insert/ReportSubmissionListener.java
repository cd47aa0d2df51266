package com.lanbelor.gwt.ehr.gui.client.report.insert;

import java.util.List;

/**
 * Defines the required methods for the classes, which might use this portlet.
 */
public interface ReportSubmissionListener {

	/**
	 * Called after the report submission is done.
	 */
	public void onReportSubmission(List<String> errorMessageList);	
	
	/**
	 * onReportUpdate is overloaded, and implementers must provide both variants.
	 */
	public void onReportUpdate(boolean isSent);
	
	public void onReportUpdate(String reportId, String reportContent);
	
	/**
	 * Called after the report submission is canceled.
	 */
	public void onReportSubmissionCancel();	
}
