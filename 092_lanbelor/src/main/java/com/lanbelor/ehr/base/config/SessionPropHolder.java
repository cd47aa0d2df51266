package com.lanbelor.ehr.base.config;

import com.lanbelor.ehr.shared.sessionprop.SessionPropKey;
import com.lanbelor.ehr.shared.sessionprop.SessionProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The properties of one EHR session (set by the plugins while the user works), by key. Serializable, so
 * that a session's properties can be sent to the other members of the cluster.
 */
public class SessionPropHolder implements Serializable {

	private static final long serialVersionUID = 2791154519263301958L;

	private final LinkedHashMap<String, SessionProperty> properties = new LinkedHashMap<String, SessionProperty>();

	public SessionPropHolder() {
	}

	/**
	 * A copy of the given holder (null gives an empty one).
	 */
	public SessionPropHolder(SessionPropHolder sessionPropHolder) {
		if (sessionPropHolder != null) {
			synchronized (sessionPropHolder.properties) {
				properties.putAll(sessionPropHolder.properties);
			}
		}
	}

	/**
	 * Sets the property under its key, replacing an earlier value.
	 */
	public void setProperty(SessionProperty property) {
		synchronized (properties) {
			properties.put(property.getKey(), property);
		}
	}

	/**
	 * Removes the property of the key (nothing when it is not set).
	 */
	public void removeProperty(String key) {
		synchronized (properties) {
			properties.remove(key);
		}
	}

	/**
	 * The properties set, in the order they were first set (a copy).
	 */
	public List<SessionProperty> getProperties() {
		synchronized (properties) {
			return new ArrayList<SessionProperty>(properties.values());
		}
	}

	/**
	 * The value of the key as string, the default when it is not set.
	 */
	public String getValueStrg(String key, String defaultValue) {
		SessionProperty property;
		synchronized (properties) {
			property = properties.get(key);
		}
		if (property == null || property.getValue() == null)
			return defaultValue;
		return String.valueOf(property.getValue());
	}

	/**
	 * The value of the key as boolean (a Boolean or the text "true"); false when it is not set.
	 */
	public boolean getValueBoolean(SessionPropKey key) {
		return Boolean.parseBoolean(getValueStrg(key.name(), "false"));
	}

	@Override
	public String toString() {
		synchronized (properties) {
			return "SessionPropHolder" + properties.values();
		}
	}
}
