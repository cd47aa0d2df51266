package com.lanbelor.ehr.shared.logging;

/***
 * Level of an EhrMsg, the same three kinds as the details of an EhrResponseDetail: a code and a display text.
 */
public enum EhrMsgLevel
{
	SUCCESS("S", "Success"),
	WARN("W", "Warning"),
	ERROR("E", "Error");

	private final String code;
	private final String display;

	private EhrMsgLevel(String code, String display) {
		this.code = code;
		this.display = display;
	}

	public String getCode() {
		return code;
	}

	public String getDisplay() {
		return display;
	}
}
