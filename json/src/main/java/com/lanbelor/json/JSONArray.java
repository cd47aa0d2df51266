package com.lanbelor.json;

/**
 * A JSON array (parsed by org.json); its objects and arrays are views on the same data.
 */
public class JSONArray {

	private final org.json.JSONArray json;

	/**
	 * An empty array.
	 */
	public JSONArray() {
		json = new org.json.JSONArray();
	}

	/**
	 * Parses the text, which must be one JSON array.
	 */
	public JSONArray(String source) throws JSONException {
		try {
			json = new org.json.JSONArray(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}

	/**
	 * An array of the objects, in their order.
	 */
	public JSONArray(java.util.Collection<JSONObject> values) {
		json = new org.json.JSONArray();
		for (JSONObject value : values)
			json.put(value.json());
	}

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	org.json.JSONArray json() {
		return json;
	}

	public int length() {
		return json.length();
	}

	/**
	 * The value at the index (a JSONObject, JSONArray, String, Number or Boolean); a JSONException
	 * when there is none.
	 */
	public Object get(int index) throws JSONException {
		try {
			return JSONObject.wrap(json.get(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}

	/**
	 * The string at the index; a JSONException when there is none or it is no string.
	 */
	public String getString(int index) throws JSONException {
		Object o = get(index);
		if (!(o instanceof String)) throw new JSONException("JSONArray[" + index + "] is not a string.", null);
		return (String) o;
	}

	/**
	 * The object at the index; a JSONException when there is none or it is no object.
	 */
	public JSONObject getJSONObject(int index) throws JSONException {
		Object o = get(index);
		if (!(o instanceof JSONObject)) throw new JSONException("JSONArray[" + index + "] is not a JSONObject.", null);
		return (JSONObject) o;
	}

	/**
	 * Adds the value at the end.
	 */
	public JSONArray put(Object value) {
		json.put(JSONObject.unwrap(value));
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}

	public String toString(int indentFactor) throws JSONException {
		try {
			return json.toString(indentFactor);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}
}
