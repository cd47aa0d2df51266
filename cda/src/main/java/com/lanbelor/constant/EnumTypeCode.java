package com.lanbelor.constant;

/**
 * The typeCode of a participation (HL7 v3 ParticipationType); the text form is the code.
 */
public enum EnumTypeCode {
	Admitter("ADM"), Attender("ATND"), Author("AUT"), Consultant("CON"), Performer("PRF"), PrimaryInformationRecipient("PRCP"),
	Referrer("REF");

	private final String code;

	EnumTypeCode(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}
}
