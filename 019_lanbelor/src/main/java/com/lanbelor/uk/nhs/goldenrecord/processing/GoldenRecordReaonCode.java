/*
 * Lists the supported golden record feed reason codes and resolves a string to one of them.
 */
package com.lanbelor.uk.nhs.goldenrecord.processing;

import java.util.Arrays;

public enum GoldenRecordReaonCode {
	
	FEED_UNVERIFIED("FEED_UNVERIFIED"), 
	FEED_SUPERSEDED("FEED_SUPERSEDED"), 
	FEED_RESTRICTED("FEED_RESTRICTED");

	public String reasonCode;

	private GoldenRecordReaonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}

	/**
	 * Matches against name(), ignoring case, so "feed_restricted" returns FEED_RESTRICTED; null or
	 * an unknown string returns null.
	 */
	public static GoldenRecordReaonCode forSupported(String reasonCd) {
		GoldenRecordReaonCode ret = null;
		if (reasonCd != null) {
			ret = Arrays.stream(values()).filter(x -> reasonCd.equalsIgnoreCase(x.name())).findAny().orElse(null);
		}
		return ret;
	}
}
