package com.lanbelor.ehr.base.plugin.reporting.data;

import java.io.Serializable;

/**
 * A created report: its id and set id, type, creation time (as text), format and where it is
 * loaded from.
 */
public class ReportMetadata implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String setId;
	private String type;
	private String creationTime;
	private ReportFormat format;
	private String loaderUri;

	public ReportMetadata() {
	}

	public ReportMetadata(String id, String setId, String type, String creationTime, ReportFormat format, String loaderUri) {
		this.id = id;
		this.setId = setId;
		this.type = type;
		this.creationTime = creationTime;
		this.format = format;
		this.loaderUri = loaderUri;
	}

	public String getId() {
		return id;
	}

	public String getSetId() {
		return setId;
	}

	public String getType() {
		return type;
	}

	public String getCreationTime() {
		return creationTime;
	}

	public ReportFormat getFormat() {
		return format;
	}

	public String getLoaderUri() {
		return loaderUri;
	}
}
