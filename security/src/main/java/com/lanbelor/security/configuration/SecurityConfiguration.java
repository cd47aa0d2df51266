/*
 * A process-wide instance that reads the GenericSecurityConfiguration element of the
 * "SecurityConfiguration" configuration anew on every call, without caching it.
 */
package com.lanbelor.security.configuration;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SUSICfgAccess;

/**
 * The security settings of the application: the GenericSecurityConfiguration of the configuration
 * "SecurityConfiguration" (cs/SecurityConfiguration.xml).
 */
public class SecurityConfiguration
{
	private static final SecurityConfiguration INSTANCE = new SecurityConfiguration();

	public static SecurityConfiguration getInstance()
	{
		return INSTANCE;
	}

	public GenericSecurityConfiguration getConfiguration() throws CodeSystemException
	{
		// Loads the class, whose static block registers the element, before the configuration is
		// read.
		GenericSecurityConfiguration.init();
		return (GenericSecurityConfiguration) new SUSICfgAccess("SecurityConfiguration").cfg().getCINotNull("GenericSecurityConfiguration");
	}
}
