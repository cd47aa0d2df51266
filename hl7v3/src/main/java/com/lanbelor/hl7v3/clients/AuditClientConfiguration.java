package com.lanbelor.hl7v3.clients;

import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;

/**
 * How a v3 client audits its calls (ATNA): as which audit source of which enterprise site, in which
 * format and to which audit repository.
 */
public class AuditClientConfiguration {

	private String auditSourceIdentifier;
	private String entrepriseIdentifier;
	private boolean useV2format;
	private AuditRepositoryClientConfiguration auditRepositoryConfiguration;

	public String getAuditSourceIdentifier() {
		return auditSourceIdentifier;
	}

	public void setAuditSourceIdentifier(String auditSourceIdentifier) {
		this.auditSourceIdentifier = auditSourceIdentifier;
	}

	public String getEntrepriseIdentifier() {
		return entrepriseIdentifier;
	}

	public void setEntrepriseIdentifier(String entrepriseIdentifier) {
		this.entrepriseIdentifier = entrepriseIdentifier;
	}

	/**
	 * Whether the audit messages have the format of RFC 3881 (else DICOM Supplement 95).
	 */
	public boolean isUseV2format() {
		return useV2format;
	}

	public void setUseV2format(boolean useV2format) {
		this.useV2format = useV2format;
	}

	public AuditRepositoryClientConfiguration getAuditRepositoryConfiguration() {
		return auditRepositoryConfiguration;
	}

	public void setAuditRepositoryConfiguration(AuditRepositoryClientConfiguration auditRepositoryConfiguration) {
		this.auditRepositoryConfiguration = auditRepositoryConfiguration;
	}
}
