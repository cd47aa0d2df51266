/*
 * Read-only logging settings: the log level both as its raw string and as a java.util.logging
 * Level, audit switches, buffering and queue-file settings, audit source identifiers, an HL7
 * version string and an array of audit repository references; every getter may throw
 * ConfigurationException.
 */
package com.lanbelor.configuration.base;

import com.lanbelor.configuration.exception.ConfigurationException;

import java.util.logging.Level;

public interface Logging extends BaseInterface {
		
	String getLogLevel() throws ConfigurationException;
	Level getLogLevelAsJavaLevel() throws ConfigurationException;

	boolean isAuditLog() throws ConfigurationException;
	boolean isAuditBufferingEnabled() throws ConfigurationException;
	String getAuditQueueFile() throws ConfigurationException;
	String getAuditSourceID() throws ConfigurationException;
	String getAuditSourceEnterpriseSiteID() throws ConfigurationException;
	String getAuditHL7Version() throws ConfigurationException;
	
	String[] getAuditRepositoryReferences() throws ConfigurationException;
	
}
