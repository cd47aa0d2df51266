/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resource.dcm;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * A DICOM node the services talk to (element "DCME"): attributes "host" (default localhost), "port",
 * "calledAET", "callingAET" (optional), "moveAET" (optional, the move destination to use), "isSecure"
 * (TLS, its SSLConfig resolved hierarchically) and "connectTimeout" (ms, default 30000).
 */
public class DcmEndpointImpl extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	public String host() {
		return getAttrVal("host", "localhost");
	}

	public int port() {
		return getAttrValInt("port", 104);
	}

	public String getCalledAET() {
		return getAttrVal("calledAET");
	}

	public String getCallingAET() {
		return getAttrVal("callingAET", null);
	}

	public String getMoveAET() {
		return getAttrVal("moveAET", null);
	}

	public boolean isSecure() {
		return getAttrValBool("isSecure", false);
	}

	public int connecTimeout() {
		return getAttrValInt("connectTimeout", 30000);
	}

	/**
	 * The TLS configuration of this side (an SSLConfig child of the endpoint or of its nearest
	 * parent that has one), null when there is none.
	 */
	public SSLConfig sslConfig(SSLConfigType type) {
		for (COB c = this; c != null; c = c.getParent()) {
			for (COB child : c.getChilds()) {
				if (child instanceof SSLConfig && ((SSLConfig) child).type() == type) {
					return (SSLConfig) child;
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "DCME[" + getKey() + ": " + getCalledAET() + "@" + host() + ":" + port() + (isSecure() ? " TLS" : "") + "]";
	}
}
