package com.lanbelor.config.interfaces;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The connection properties of an endpoint, by name.
 */
public class WSEConnectProperties {

	private final Map<String, WSEConnectProperty> connectProperties = new LinkedHashMap<String, WSEConnectProperty>();

	public Map<String, WSEConnectProperty> connectProperties() {
		return connectProperties;
	}
}
