package com.lanbelor.json;

/**
 * Thrown when a text is no JSON, or a JSON object lacks a value asked for or holds it in another type.
 */
public class JSONException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JSONException(String message, Throwable cause) {
		super(message, cause);
	}
}
