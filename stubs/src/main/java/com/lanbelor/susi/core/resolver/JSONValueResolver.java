/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resolver;

import com.lanbelor.codesystem.model.CP;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads values out of a JSON object: the attribute "attribute" is the path of names joined by '/'
 * (e.g. "subject/reference"); arrays on the way give one value per element. A "mandatory" resolver
 * that finds nothing fails.
 */
public class JSONValueResolver extends CP {

	private static final long serialVersionUID = 1L;

	/**
	 * The path read (attribute "attribute").
	 */
	public String attribute() {
		return getAttrVal("attribute");
	}

	/**
	 * All values found at the path, as text.
	 */
	public List<String> resolveValueList(SusiTransactionData data, JSONObject json, STL stl) throws SException {
		List<String> values = new ArrayList<String>();
		String path = attribute();
		if (json != null && path != null) {
			try {
				collect(json, path.split("/"), 0, values);
			} catch (JSONException e) {
				throw new SException(SExceptionInfo.UnexpectedError, "unable to read '" + path + "': " + e.getMessage(), buildCfgHierarchyInfo(), e);
			}
		}
		stl.trace("resolved " + buildCfgHierarchyInfo() + " '" + path + "' -> " + values);
		if (values.isEmpty() && getAttrValBool("mandatory", false)) {
			throw new SException(SExceptionInfo.UnexpectedError, "mandatory value '" + path + "' not found", buildCfgHierarchyInfo());
		}
		return values;
	}

	/**
	 * The first value found at the path, else null.
	 */
	public String resolveValue(SusiTransactionData data, JSONObject json, STL stl) throws SException {
		List<String> values = resolveValueList(data, json, stl);
		return values.isEmpty() ? null : values.get(0);
	}

	private static void collect(Object o, String[] path, int i, List<String> values) throws JSONException {
		if (o == null) return;
		if (o instanceof JSONArray) {
			JSONArray a = (JSONArray) o;
			for (int n = 0; n < a.length(); n++) collect(a.get(n), path, i, values);
			return;
		}
		if (i == path.length) {
			values.add(o.toString());
			return;
		}
		if (o instanceof JSONObject) collect(((JSONObject) o).get(path[i], false), path, i + 1, values);
	}
}
