/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResource;

/**
 * Access to a susi configuration by its code system name.
 */
public class SUSICfgAccess extends CSAccess<SusiCfgImpl> {

	static {
		// the susi elements must be known before a configuration is read
		COBClassModelSusi.init();
	}

	public SUSICfgAccess(String name) {
		super(name, null);
	}

	/**
	 * The configuration (the code system's root).
	 */
	public SusiCfg cfg() throws CodeSystemException {
		return cs();
	}

	/**
	 * The resource with the given key in the named configuration.
	 */
	public static SusiResource accessResource(String cfgName, String resourceKey) throws CodeSystemException {
		return new SUSICfgAccess(cfgName).cfg().filter().resource(resourceKey);
	}

	/**
	 * The resource named "&lt;configuration name&gt;/&lt;resource key&gt;".
	 */
	public static SusiResource accessResource(String cfgResource) throws CodeSystemException {
		int sep = cfgResource.indexOf('/');
		if (sep < 0) throw new CodeSystemException("resource '" + cfgResource + "' is not given as <configuration>/<resource key>");
		return accessResource(cfgResource.substring(0, sep), cfgResource.substring(sep + 1));
	}
}
