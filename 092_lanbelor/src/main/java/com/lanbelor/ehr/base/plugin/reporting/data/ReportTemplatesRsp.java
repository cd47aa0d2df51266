/*
 * Response with one row per matching template. Index 0 of a row is the display label, and index 1
 * is the configuration key that a create request passes back as its template.
 */
package com.lanbelor.ehr.base.plugin.reporting.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * The report templates of a group, each as {label, template}.
 */
public class ReportTemplatesRsp extends EhrResponseBase {
	private static final long serialVersionUID = 1L;

	private String[][] reportTemplates;

	public ReportTemplatesRsp() {
	}

	public ReportTemplatesRsp(String[][] reportTemplates) {
		this.reportTemplates = reportTemplates;
	}

	public String[][] getReportTemplates() {
		return reportTemplates;
	}

	@Override
	public String toString() {
		// A null array counts as zero templates.
		return toStringBaseRsp(getClass()).append("templates: " + (reportTemplates == null ? 0 : reportTemplates.length)).toString();
	}
}
