package com.lanbelor.config.interfaces;

/**
 * A property sent with each call of an endpoint: an HTTP header, or (payload) a value the call puts
 * into its message. Its value may depend on the data of the call.
 */
public interface WSEConnectProperty {

	/**
	 * The header name.
	 */
	public String key();

	/**
	 * The value for this call.
	 *
	 * @param inputData the data of the call (may be null)
	 * @param stl the log of the call (may be null)
	 */
	public String value(Object inputData, Object stl) throws Exception;

	/**
	 * Whether the property goes into the message rather than into a header.
	 */
	public boolean isPayload();

	/**
	 * Whether the property is sent at all.
	 */
	public boolean active();
}
