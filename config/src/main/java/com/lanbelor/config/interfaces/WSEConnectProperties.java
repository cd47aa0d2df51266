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

	/**
	 * Whether the endpoint has the property and it is active.
	 */
	public boolean propActive(String key) {
		WSEConnectProperty property = connectProperties.get(key);
		return property != null && property.active();
	}
}
