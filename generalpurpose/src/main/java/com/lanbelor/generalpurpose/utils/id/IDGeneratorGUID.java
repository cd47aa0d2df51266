package com.lanbelor.generalpurpose.utils.id;

import java.util.UUID;

/**
 * Generates GUIDs (random UUIDs in their 36 character text form).
 */
public class IDGeneratorGUID extends IDGenerator {

	private static final IDGeneratorGUID instance = new IDGeneratorGUID();

	public static IDGeneratorGUID instance() {
		return instance;
	}

	@Override
	public String generate() throws IDGeneratorException {
		return UUID.randomUUID().toString();
	}
}
