/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resource.cert;

import com.lanbelor.config.interfaces.security.SSLConfig;

/**
 * A TLS configuration of a susi service (element "SSLConfigImpl"): as SSLConfig, and attribute
 * "clientAuth" (default true) whether a server requires client certificates.
 */
public class SSLConfigImpl extends SSLConfig {

	private static final long serialVersionUID = 1L;

	public boolean clientAuth() {
		return getAttrValBool("clientAuth", true);
	}
}
