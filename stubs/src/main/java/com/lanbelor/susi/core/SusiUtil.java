/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;

/**
 * JSON access for handlers: each failure (no JSON, a mandatory value missing) is an SException.
 */
public class SusiUtil {

	private SusiUtil() {
	}

	/**
	 * Parses the text as a JSON object.
	 */
	public static JSONObject jsonValueCreate(String jsonString) throws SException {
		try {
			return new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new SException(SExceptionInfo.UnexpectedError, "no JSON object: " + e.getMessage(), jsonString, e);
		}
	}

	/**
	 * The value of the attribute; when it is missing: an SException if mandatory, else null.
	 */
	public static Object jsonValue(JSONObject json, String atr, boolean mandatory) throws SException {
		try {
			return json.get(atr, mandatory);
		} catch (JSONException e) {
			throw new SException(SExceptionInfo.UnexpectedError, "mandatory JSON attribute '" + atr + "' missing: " + e.getMessage(), atr, e);
		}
	}

	public static Object jsonValueAtIndex(JSONArray json, int index) throws SException {
		try {
			return json.get(index);
		} catch (JSONException e) {
			throw new SException(SExceptionInfo.UnexpectedError, "no JSON value at index " + index + ": " + e.getMessage(), String.valueOf(index), e);
		}
	}

	public static void jsonValuePut(JSONObject json, String key, Object value) throws SException {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new SException(SExceptionInfo.UnexpectedError, "unable to set JSON attribute '" + key + "': " + e.getMessage(), key, e);
		}
	}

	/**
	 * Adds the value to the array under the key.
	 */
	public static void jsonValueAppend(JSONObject json, String key, Object value) throws SException {
		try {
			json.append(key, value);
		} catch (JSONException e) {
			throw new SException(SExceptionInfo.UnexpectedError, "unable to append JSON attribute '" + key + "': " + e.getMessage(), key, e);
		}
	}
}
