package com.lanbelor.audit.client;

import java.util.List;

/**
 * Identifiers of the same name of an audit resource (e.g. the documentUniqueIds of a delete).
 */
public class AuditResourceListImpl {

	private final String name;
	private final List<String> values;

	public AuditResourceListImpl(String name, List<String> values) {
		this.name = name;
		this.values = values;
	}

	public String getName() {
		return name;
	}

	public List<String> getValues() {
		return values;
	}
}
