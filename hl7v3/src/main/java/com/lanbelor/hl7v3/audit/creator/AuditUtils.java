package com.lanbelor.hl7v3.audit.creator;

import com.lanbelor.audit.AuditException;
import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.client.AuditTrailException;
import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.audit.dicomsupp95.Audit;

import java.io.IOException;
import java.util.List;

/**
 * Sends audit messages to an audit repository (ATNA).
 */
public class AuditUtils {

	/**
	 * Sends each audit in list order; the first that fails stops the rest.
	 */
	public static void sendAudits(List<Audit> audits, AuditRepositoryClientConfiguration configuration) throws IOException, AuditException, AuditTrailException {
		for (Audit audit : audits) {
			AuditTrail.getInstance().send(audit.getXML().getOwnerDocument(), configuration);
		}
	}
}
