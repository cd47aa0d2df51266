/*
 * Request carrying the ids of stored reports to delete. The reporting handler looks up each id
 * among the session's reports and answers with the reports that remain.
 */
package com.lanbelor.ehr.base.plugin.reporting.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.List;

/**
 * Deletes the created reports of the given ids.
 */
public class ReportDeleteRq extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	private List<String> reportIds;

	public List<String> getReportIds() {
		return reportIds;
	}

	public void setReportIds(List<String> reportIds) {
		this.reportIds = reportIds;
	}

	@Override
	public String toString() {
		return toStringBaseRequest(getClass()).append(" reportIds: " + reportIds).toString();
	}
}
