package com.lanbelor;

/**
 * Resolves the value of a key when it is needed (e.g. the values of an audit message, when it is sent).
 */
public interface KeyValuesResolver {

	/**
	 * The value of the key, null when this resolver does not know it.
	 */
	public String resolveKey(String key) throws Exception;
}
