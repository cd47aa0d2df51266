package com.lanbelor.cda.base.data.entry;

/**
 * The statusCode of an act (HL7 v3 ActStatus). The text form is the code as the document gives it
 * (for example "completed").
 */
public enum StatusCode {

	NORMAL, ABORTED, ACTIVE, CANCELLED, COMPLETED, HELD, NEW, SUSPENDED, NULLIFIED, OBSOLETE;

	/**
	 * The status of a code (case ignored), null for none or an unknown code.
	 */
	public static StatusCode fromCode(String code) {
		if (code == null) return null;
		for (StatusCode s : values())
			if (s.name().equalsIgnoreCase(code.trim())) return s;
		return null;
	}

	@Override
	public String toString() {
		return name().toLowerCase();
	}
}
