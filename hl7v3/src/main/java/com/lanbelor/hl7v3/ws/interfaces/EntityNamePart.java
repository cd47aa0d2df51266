package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

/**
 * One part of an entity name: its text and qualifiers (AC, NB, VV, ...).
 */
public class EntityNamePart {

	private final String value;
	private final List<String> qualifier;

	public EntityNamePart(String value, List<String> qualifier) {
		this.value = value;
		this.qualifier = qualifier;
	}

	public String getValue() {
		return value;
	}

	public List<String> getQualifier() {
		return qualifier;
	}
}
