package com.lanbelor.ehr.base.plugin.reporting.data;

/**
 * The file formats of a created report, with their MIME types.
 */
public enum ReportFormat {
	PDF("application/pdf"),
	XLS("application/vnd.ms-excel"),
	XLSX("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
	XML("text/xml");

	private String mimeType;

	private ReportFormat(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getMimeType() {
		return mimeType;
	}
}
