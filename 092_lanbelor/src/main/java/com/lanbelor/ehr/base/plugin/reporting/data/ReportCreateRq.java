package com.lanbelor.ehr.base.plugin.reporting.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Creates a report of the given data (an XML document) with a template of the reporting plugin's configuration, in
 * the given format (none: the configured one).
 */
public class ReportCreateRq extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	private String reportTemplate;
	private ReportFormat format;
	private String data;

	public ReportCreateRq() {
	}

	public ReportCreateRq(String reportTemplate, ReportFormat format, String data) {
		this.reportTemplate = reportTemplate;
		this.format = format;
		this.data = data;
	}

	public String getReportTemplate() {
		return reportTemplate;
	}

	public ReportFormat getFormat() {
		return format;
	}

	public String getData() {
		return data;
	}

	@Override
	public String toString() {
		return toStringBaseRequest(getClass()).append(" reportTemplate: " + reportTemplate + " format: " + format).toString();
	}
}
