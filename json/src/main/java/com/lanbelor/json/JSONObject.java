package com.lanbelor.json;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * A JSON object read from its text (parsed by org.json). Nested objects and arrays read from it are
 * views on the same data: changing them changes this object.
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
	 * An empty object.
	 */
	public JSONObject() {
		json = new org.json.JSONObject();
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	org.json.JSONObject json() {
		return json;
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

	/**
	 * The int value of the key; a JSONException when the key is missing or its value is no number.
	 */
	public int getInt(String key) throws JSONException {
		try {
			return json.getInt(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}

	/**
	 * The boolean value of the key; a JSONException when the key is missing or its value is no boolean.
	 */
	public boolean getBoolean(String key) throws JSONException {
		try {
			return json.getBoolean(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}

	/**
	 * The double value of the key; a JSONException when the key is missing or its value is no number.
	 */
	public double getDouble(String key) throws JSONException {
		try {
			return json.getDouble(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}

	/**
	 * The value of the key as text; "" when the key is missing or its value is null.
	 */
	public String optString(String key) {
		return json.optString(key);
	}

	/**
	 * The value of the key (a JSONObject, JSONArray, String, Number or Boolean); a JSONException when
	 * the key is missing.
	 */
	public Object get(String key) throws JSONException {
		return get(key, true);
	}

	/**
	 * The value of the key; when it is missing (or JSON null): a JSONException if mandatory, else null.
	 */
	public Object get(String key, boolean mandatory) throws JSONException {
		Object o = json.opt(key);
		if (o == null || o == org.json.JSONObject.NULL) {
			if (mandatory) throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] not found.", null);
			return null;
		}
		return wrap(o);
	}

	/**
	 * The object value of the key; null when the key is missing, a JSONException when its value is
	 * no object.
	 */
	public JSONObject getJSONObject(String key) throws JSONException {
		Object o = get(key, false);
		if (o != null && !(o instanceof JSONObject)) throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] is not a JSONObject.", null);
		return (JSONObject) o;
	}

	/**
	 * The array value of the key; null when the key is missing, a JSONException when its value is
	 * no array.
	 */
	public JSONArray getJSONArray(String key) throws JSONException {
		Object o = get(key, false);
		if (o != null && !(o instanceof JSONArray)) throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] is not a JSONArray.", null);
		return (JSONArray) o;
	}

	/**
	 * The array of the key; when it is missing: a JSONException if mandatory, else null.
	 */
	public JSONArray getJSONArray(String key, boolean mandatory) throws JSONException {
		if (mandatory && get(key, false) == null) throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] not found.", null);
		return getJSONArray(key);
	}

	/**
	 * The keys as an array of strings; null when the object is empty.
	 */
	public JSONArray names() {
		org.json.JSONArray names = json.names();
		return names != null ? new JSONArray(names) : null;
	}

	/**
	 * Writes the text to the writer; answers the writer.
	 */
	public java.io.Writer write(java.io.Writer writer) throws JSONException {
		try {
			return json.write(writer);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}

	/**
	 * The JSON text of a value (a string becomes a quoted, escaped JSON string).
	 */
	public static String valueToString(Object value) throws JSONException {
		try {
			return org.json.JSONObject.valueToString(unwrap(value));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}

	public boolean has(String key) {
		return json.has(key);
	}

	/**
	 * Sets the key's value (a JSONObject, JSONArray, String, Number, Boolean, an array or a
	 * collection, which becomes a JSONArray); a null value removes the key.
	 */
	public JSONObject put(String key, Object value) throws JSONException {
		try {
			json.put(key, unwrap(value));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
		return this;
	}

	public JSONObject put(String key, int value) throws JSONException {
		return put(key, Integer.valueOf(value));
	}

	public JSONObject put(String key, long value) throws JSONException {
		return put(key, Long.valueOf(value));
	}

	public JSONObject put(String key, boolean value) throws JSONException {
		return put(key, Boolean.valueOf(value));
	}

	/**
	 * Adds the value to the array under the key (the array is made when the key is missing).
	 */
	public JSONObject append(String key, Object value) throws JSONException {
		try {
			json.append(key, unwrap(value));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
		return this;
	}

	/**
	 * Removes the key; answers its former value.
	 */
	public Object remove(String key) {
		return wrap(json.remove(key));
	}

	public Iterator<String> keys() {
		return json.keys();
	}

	public int length() {
		return json.length();
	}

	@Override
	public String toString() {
		return json.toString();
	}

	/**
	 * The text indented by the given number of spaces per level.
	 */
	public String toString(int indentFactor) throws JSONException {
		try {
			return json.toString(indentFactor);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}

	static Object wrap(Object o) {
		if (o instanceof org.json.JSONObject) return new JSONObject((org.json.JSONObject) o);
		if (o instanceof org.json.JSONArray) return new JSONArray((org.json.JSONArray) o);
		if (o == org.json.JSONObject.NULL) return null;
		return o;
	}

	static Object unwrap(Object o) {
		if (o instanceof JSONObject) return ((JSONObject) o).json;
		if (o instanceof JSONArray) return ((JSONArray) o).json();
		if (o instanceof Map) {
			Map<Object, Object> m = new java.util.LinkedHashMap<Object, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) m.put(e.getKey(), unwrap(e.getValue()));
			return org.json.JSONObject.wrap(m);
		}
		if (o instanceof Collection || (o != null && o.getClass().isArray())) {
			java.util.List<Object> l = new java.util.ArrayList<Object>();
			if (o instanceof Collection) for (Object e : (Collection<?>) o) l.add(unwrap(e));
			else for (int i = 0; i < java.lang.reflect.Array.getLength(o); i++) l.add(unwrap(java.lang.reflect.Array.get(o, i)));
			return org.json.JSONObject.wrap(l);
		}
		return o;
	}
}
