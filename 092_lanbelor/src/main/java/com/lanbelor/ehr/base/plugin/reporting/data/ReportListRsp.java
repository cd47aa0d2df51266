/*
 * Response with the metadata of the session's stored reports. The reporting handler fills it with
 * a copy of its own list, so later changes to that list do not reach an answer already built.
 */
package com.lanbelor.ehr.base.plugin.reporting.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The created reports.
 */
public class ReportListRsp extends EhrResponseBase {
	private static final long serialVersionUID = 1L;

	private List<ReportMetadata> listReportMetadata = new ArrayList<ReportMetadata>();

	public ReportListRsp() {
	}

	public ReportListRsp(List<ReportMetadata> listReportMetadata) {
		this.listReportMetadata = listReportMetadata;
	}

	public List<ReportMetadata> getListReportMetadata() {
		return listReportMetadata;
	}

	@Override
	public String toString() {
		// Logs only the number of reports, not their metadata.
		return toStringBaseRsp(getClass()).append("reports: " + listReportMetadata.size()).toString();
	}
}
