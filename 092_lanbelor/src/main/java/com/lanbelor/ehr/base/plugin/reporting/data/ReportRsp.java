package com.lanbelor.ehr.base.plugin.reporting.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * A created report: where the browser loads it from (relative to the module base).
 */
public class ReportRsp extends EhrResponseBase {
	private static final long serialVersionUID = 1L;

	private String loaderUri;

	public ReportRsp() {
	}

	public ReportRsp(String loaderUri) {
		this.loaderUri = loaderUri;
	}

	public String getLoaderUri() {
		return loaderUri;
	}

	@Override
	public String toString() {
		return toStringBaseRsp(getClass()).append("loaderUri: " + loaderUri).toString();
	}
}
