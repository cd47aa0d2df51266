package com.lanbelor.audit.transition;

/**
 * The EventOutcomeIndicator values of an audit message (RFC 3881).
 */
public class EventOutcomeIndicatorCodes {

	public static final int NOMINAL_SUCCESS = 0;
	public static final int MINOR_FAILURE = 4;

	private EventOutcomeIndicatorCodes() {
	}
}
