package com.lanbelor.generalpurpose.utils.id;

import java.util.UUID;

/**
 * Generates random (version 4) UUIDs in their 36 character text form.
 */
public class IDGeneratorRandomUUID extends IDGenerator {

	private String prefix = "";

	public IDGeneratorRandomUUID() {
	}

	/**
	 * @param prefix put before each UUID, for example "urn:uuid:"
	 */
	public IDGeneratorRandomUUID(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public String generate() {
		return prefix + UUID.randomUUID().toString();
	}
}
