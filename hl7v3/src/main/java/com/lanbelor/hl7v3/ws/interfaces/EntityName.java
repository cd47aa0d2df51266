/*
 * Keeps each name part type in its own list of EntityNamePart. The lists are created empty with
 * the object and never replaced, while the use codes and validity time sit in plain fields that
 * stay null until set.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity name read from an EN: its parts grouped by type (each list in document order), its
 * use codes and validity time.
 */
public class EntityName {

	/**
	 * The part lists are final and have no setters, so callers fill them by adding to the list a
	 * getter returns. The relative order between parts of different types is not kept.
	 */
	private final List<EntityNamePart> family = new ArrayList<EntityNamePart>();
	private final List<EntityNamePart> given = new ArrayList<EntityNamePart>();
	private final List<EntityNamePart> prefix = new ArrayList<EntityNamePart>();
	private final List<EntityNamePart> suffix = new ArrayList<EntityNamePart>();
	private final List<EntityNamePart> delimiter = new ArrayList<EntityNamePart>();
	private List<String> use;
	private ValidTime validTime;

	public List<EntityNamePart> getFamily() {
		return family;
	}

	public List<EntityNamePart> getGiven() {
		return given;
	}

	public List<EntityNamePart> getPrefix() {
		return prefix;
	}

	public List<EntityNamePart> getSuffix() {
		return suffix;
	}

	public List<EntityNamePart> getDelimiter() {
		return delimiter;
	}

	public List<String> getUse() {
		return use;
	}

	public void setUse(List<String> use) {
		this.use = use;
	}

	public ValidTime getValidTime() {
		return validTime;
	}

	public void setValidTime(ValidTime validTime) {
		this.validTime = validTime;
	}
}
