package com.lanbelor.generalpurpose.utils.id;

import java.util.UUID;

/**
 * Generates random (version 4) UUIDs in their 36 character text form.
 */
public class IDGeneratorRandomUUID extends IDGenerator {

	@Override
	public String generate() {
		return UUID.randomUUID().toString();
	}
}
