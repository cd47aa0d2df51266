/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resource.endpoint;

import com.lanbelor.config.interfaces.WSEConnectProperty;

/**
 * A connect property of an endpoint (an HTTP header sent with each call); code gives its key and
 * value by overriding key() and value(), or sets a fixed value (none by default).
 */
public class WSEConnectPropertyImpl implements WSEConnectProperty {

	private String value = null;

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String key() {
		return null;
	}

	@Override
	public String value(Object inputData, Object stl) throws Exception {
		return value;
	}

	@Override
	public boolean isPayload() {
		return false;
	}

	@Override
	public boolean active() {
		return true;
	}
}
