package com.melvitro.log.tables;

/**
 * The kind of system that writes an audit (its IHE actor).
 */
public enum AuditSourceType {
	IHE_DOCUMENT_CONSUMER("IHE Document Consumer");

	private final String displayName;

	private AuditSourceType(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
