/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resource.endpoint;

import com.lanbelor.config.interfaces.WSE;

/**
 * A web service endpoint of the susi configuration, or made in code from its address.
 */
public class WSEImpl extends WSE {

	private static final long serialVersionUID = 1L;

	/**
	 * An endpoint of the configuration (element "WSEImpl"), its address in the attribute "url".
	 */
	public WSEImpl() {
	}

	public WSEImpl(String url) {
		setAttribute("url", url);
	}

	/**
	 * A plain endpoint (WSE) with a copy of the attributes, without parent and children, as a GWT
	 * client is sent it.
	 */
	public WSE reCreate() {
		WSE wse = new WSE();
		wse.setElemName("WSE");
		wse.setAttributes(getAttributes());
		return wse;
	}
}
