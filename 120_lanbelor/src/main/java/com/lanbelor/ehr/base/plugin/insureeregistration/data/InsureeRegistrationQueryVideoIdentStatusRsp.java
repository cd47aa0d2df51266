package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.videoident.status.VideoIdentStatus;

/**
 * The status of the user's video identification and the url the identification is started at
 * (null when there is none).
 */
public class InsureeRegistrationQueryVideoIdentStatusRsp extends EhrResponseBase {
	private static final long serialVersionUID = -5516826183442930279L;

	private VideoIdentStatus status = null;
	private String url = null;

	public InsureeRegistrationQueryVideoIdentStatusRsp() {
	}

	public InsureeRegistrationQueryVideoIdentStatusRsp(VideoIdentStatus status, String url) {
		this.status = status;
		this.url = url;
	}

	public String toString() {
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("status: " + status);
		sb.append("\n");
		sb.append("url: " + url);
		sb.append("\n");
		return sb.toString();
	}

	public VideoIdentStatus getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}
}
