/*
 * Finds the fully configured domain for a patient ID that carries only part of its domain. execute
 * parses each configured source domain and returns the match. It returns null when nothing
 * matches, and also when anything throws, after logging a warning.
 */
package com.lanbelor.hl7.applications.v2v3bridge.command;

import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.translog.log.msg.STL;

public class CompleteIdentityDomain {
	private PatientID _incompletedomain = null;
	private STL _logMessage = null;
	private DeviceConfiguration _deviceConfig = null;
	
	public CompleteIdentityDomain(PatientID incompletedomain, STL logMessage, DeviceConfiguration deviceConfig) {
		_incompletedomain = incompletedomain;
		_logMessage = logMessage;
		_deviceConfig = deviceConfig;
	}
	
	public PatientID execute() {
		PatientID completedomain = null;
		boolean found = false;
		try {
			for (String source : _deviceConfig.getSourceDomains()) {
				PatientID configureddomain = new PatientID();
				configureddomain.fromHL7String(source);
				// A configured domain matches if its root and universal ID type both equal the
				// incomplete domain's, or if the assigning authority names are equal. The loop
				// does not break, so when several entries match, the last one is returned.
				if ((configureddomain.getRoot()!=null && 
					  configureddomain.getRoot().equals(_incompletedomain.getRoot()) &&
					 (configureddomain.getDomainUniversalIdType()!=null &&
					  configureddomain.getDomainUniversalIdType().equals(_incompletedomain.getDomainUniversalIdType()))) ||
				    (configureddomain.getAssigningAuthorityName()!=null &&
				     configureddomain.getAssigningAuthorityName().equals(_incompletedomain.getAssigningAuthorityName()))) {
						completedomain = configureddomain;
						found = true;
					}
			}
			if (!found)
				completedomain = null;
			return completedomain;
		} catch (Exception e) {
			_logMessage.warn("[PIX] CompleteIdentityDomain: Error ", e);
			return null;
		}
	}

}
