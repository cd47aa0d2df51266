package com.melvitro.log.base;

import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.audit.dicomsupp95.Audit;

/**
 * An audit message (DICOM Supplement 95) that an application sends to the audit repository of its
 * configuration.
 */
public abstract class AuditMessage2 extends Audit {

	protected AuditMessage2(int eventOutcomeIndicator, String auditSourceID, String auditEnterpriseSiteID, String auditSourceTypeCode) {
		super(eventOutcomeIndicator, auditSourceID, auditEnterpriseSiteID, auditSourceTypeCode);
	}

	/**
	 * Sends the message for the application to the audit repository.
	 */
	public void send(String applicationName) throws Exception {
		AuditTrail.getInstance().send(getXML().getOwnerDocument(), AuditRepositoryClientConfiguration.getInstance());
	}
}
