package com.melvitro.log.tables;

/**
 * Event type codes of audit messages (DICOM "Audit Event Type Code", DCM 110131 ff.).
 */
public enum AuditEventTypeCode {
	SECURITY_ADMINISTRATIVE("110134", "DCM", "Security Administrative");

	private final String[] code;

	private AuditEventTypeCode(String code, String codeSystemName, String displayName) {
		this.code = new String[] {code, codeSystemName, displayName};
	}

	/**
	 * Code, code system name and display name.
	 */
	public String[] getCode() {
		return code.clone();
	}
}
