package com.lanbelor.gwt.time;

/**
 * Units of time for the client code of the GWT modules (java.util.concurrent.TimeUnit is not in the
 * GWT client library): converts an amount of the unit to milliseconds.
 */
public enum TimeUnit {

	MINUTES(60L * 1000L), HOURS(60L * 60L * 1000L), DAYS(24L * 60L * 60L * 1000L);

	private final long millis;

	TimeUnit(long millis) {
		this.millis = millis;
	}

	public long toMillis(long duration) {
		return duration * millis;
	}
}
