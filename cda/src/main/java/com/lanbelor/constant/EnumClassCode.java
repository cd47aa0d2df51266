package com.lanbelor.constant;

/**
 * The classCode of an act or role (HL7 v3 ActClass, RoleClass); the text form is the code.
 */
public enum EnumClassCode {
	PatientCareProvision("PCPR"), Provider("PROV");

	private final String code;

	EnumClassCode(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}
}
