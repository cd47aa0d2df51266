package com.lanbelor.generalpurpose.utils.id;

/**
 * Produces new identifiers (for example primary keys).
 */
public abstract class IDGenerator {

	/**
	 * A new identifier.
	 */
	public abstract String generate() throws IDGeneratorException;

	/**
	 * A new globally unique id (32 hex characters, see com.melvitro.dto.base.Utilities.generateGUID).
	 */
	public static String generateGUID(Object o) throws java.net.UnknownHostException {
		return com.melvitro.dto.base.Utilities.generateGUID(o);
	}
}
