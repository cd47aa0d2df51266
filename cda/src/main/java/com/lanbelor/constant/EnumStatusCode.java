package com.lanbelor.constant;

/**
 * The statusCode of an act (HL7 v3 ActStatus). The text form is the code as the document gives it
 * (for example "completed").
 */
public enum EnumStatusCode {
	Normal, Aborted, Active, Cancelled, Completed, Held, New, Suspended, Nullified, Obsolete;

	/**
	 * The status of a code (case ignored), null for none or an unknown code.
	 */
	public static EnumStatusCode getStatusCode(String code) {
		if (code == null) return null;
		for (EnumStatusCode s : values())
			if (s.name().equalsIgnoreCase(code.trim())) return s;
		return null;
	}

	@Override
	public String toString() {
		return name().toLowerCase();
	}
}
