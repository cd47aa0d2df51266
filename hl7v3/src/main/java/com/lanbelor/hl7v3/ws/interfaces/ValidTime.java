package com.lanbelor.hl7v3.ws.interfaces;

/**
 * The validity time of a name or an address: its low and high bound in HL7 form, each null when
 * absent.
 */
public class ValidTime {

	private final String low;
	private final String high;

	public ValidTime(String low, String high) {
		this.low = low;
		this.high = high;
	}

	public String getLow() {
		return low;
	}

	public String getHigh() {
		return high;
	}
}
