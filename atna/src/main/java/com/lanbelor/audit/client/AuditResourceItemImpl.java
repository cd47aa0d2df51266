package com.lanbelor.audit.client;

/**
 * One identifier of an audit resource: its name (e.g. documentUniqueId) and value.
 */
public class AuditResourceItemImpl {

	private final String name;
	private final String value;

	public AuditResourceItemImpl(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
