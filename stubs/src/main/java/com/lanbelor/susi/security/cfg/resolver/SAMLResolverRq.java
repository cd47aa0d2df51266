/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.security.cfg.resolver;

/**
 * How a SAML attribute value is resolved from a transaction's assertions.
 */
public class SAMLResolverRq {

	private final boolean allowInputAssertionUnvalidated;
	private final boolean notNull;
	private final String attributeName;
	private final String defaultValue;

	/**
	 * @param allowInputAssertionUnvalidated whether an assertion of the request that carries no
	 *            signature may be read
	 * @param notNull whether a missing value is an error
	 * @param attributeName the attribute to read; null: the one the resource names
	 * @param defaultValue the value when the assertions have none; null: none
	 */
	public SAMLResolverRq(boolean allowInputAssertionUnvalidated, boolean notNull, String attributeName, String defaultValue) {
		this.allowInputAssertionUnvalidated = allowInputAssertionUnvalidated;
		this.notNull = notNull;
		this.attributeName = attributeName;
		this.defaultValue = defaultValue;
	}

	public boolean allowInputAssertionUnvalidated() {
		return allowInputAssertionUnvalidated;
	}

	public boolean notNull() {
		return notNull;
	}

	public String attributeName() {
		return attributeName;
	}

	public String defaultValue() {
		return defaultValue;
	}
}
