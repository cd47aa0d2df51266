package com.lanbelor.json;

/**
 * A JSON object read from its text (parsed by org.json).
 */
public class JSONObject {

	private final org.json.JSONObject json;

	/**
	 * Parses the text, which must be one JSON object.
	 */
	public JSONObject(String source) throws JSONException {
		try {
			json = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}

	/**
	 * The string value of the key; a JSONException when the key is missing or its value is no string.
	 */
	public String getString(String key) throws JSONException {
		try {
			return json.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}
}
