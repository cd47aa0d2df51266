package com.lanbelor.generalpurpose.utils.id;

/**
 * Produces new identifiers (for example primary keys).
 */
public abstract class IDGenerator {

	/**
	 * A new identifier.
	 */
	public abstract String generate() throws IDGeneratorException;
}
