/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.http;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.SusiUtil;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.translog.log.msg.STL;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A client of a FHIR REST server (JSON) at the endpoint's url (the server's base): reads, searches,
 * creates, updates and deletes single resources, or collects updates in a transaction Bundle that is
 * POSTed to the base.
 */
public class FHIRRestClient {

	private final WSE wse;
	private final STL stl;
	private final String purpose;
	private final Set<String> successHttpRspCodes;
	private final boolean logContent;
	private JSONObject transaction = null;
	private WSE lastWse = null;

	public FHIRRestClient(WSE wse, STL stl, String purpose, Set<String> successHttpRspCodes, boolean logContent) {
		this.wse = wse;
		this.stl = stl;
		this.purpose = purpose;
		this.successHttpRspCodes = successHttpRspCodes;
		this.logContent = logContent;
	}

	public STL stl() {
		return stl;
	}

	/**
	 * Stores the resource under its type and id (PUT), with If-Match when ifMatch (a version) is
	 * given; answers the server's answer.
	 */
	public FHIRRestRsp updateResource(JSONObject resource, String ifMatch) throws SException {
		return updateResource(resource, ifMatch, null);
	}

	/**
	 * Stores the resource (PUT): under its type and id, or, when a condition (search parameters) is
	 * given, under its type with that condition (conditional update); with If-Match when ifMatch (a
	 * version) is given.
	 */
	public FHIRRestRsp updateResource(JSONObject resource, String ifMatch, String condition) throws SException {
		String type = (String) SusiUtil.jsonValue(resource, "resourceType", true);
		String url = condition != null ? wse.url() + "/" + type + "?" + condition : wse.url() + "/" + type + "/" + SusiUtil.jsonValue(resource, "id", true);
		Map<String, String> headers = headers();
		if (ifMatch != null) headers.put("If-Match", "W/\"" + ifMatch + "\"");
		return request(url, SusiHttpClient.HttpMethod.PUT, headers, resource);
	}

	/**
	 * Creates the resource (POST to its type), with If-None-Exist when ifNoneExist (search
	 * parameters) is given (conditional create).
	 */
	public FHIRRestRsp createResource(JSONObject resource, String ifNoneExist) throws SException {
		Map<String, String> headers = headers();
		if (ifNoneExist != null) headers.put("If-None-Exist", ifNoneExist);
		return request(wse.url() + "/" + SusiUtil.jsonValue(resource, "resourceType", true), SusiHttpClient.HttpMethod.POST, headers, resource);
	}

	/**
	 * Deletes the resource of the type (none: the id is the path below the base) and id, with
	 * If-Match when ifMatch (a version) is given.
	 */
	public FHIRRestRsp deleteResource(String resourceType, String id, String ifMatch) throws SException {
		Map<String, String> headers = headers();
		if (ifMatch != null) headers.put("If-Match", "W/\"" + ifMatch + "\"");
		return request(wse.url() + "/" + (resourceType != null ? resourceType + "/" : "") + id, SusiHttpClient.HttpMethod.DELETE, headers, null);
	}

	/**
	 * Reads the resource of the type and id, with If-None-Match (a version) and If-Modified-Since
	 * when given.
	 */
	public FHIRRestRsp readResource(String resourceType, String id, String ifNoneMatch, String ifModifiedSince) throws SException {
		return get(wse.url() + "/" + resourceType + "/" + id, ifNoneMatch, ifModifiedSince);
	}

	/**
	 * Searches the resources of the type whose search parameter valueName has the value.
	 */
	public FHIRRestRsp readResourceByValue(String resourceType, String value, String valueName, String ifNoneMatch, String ifModifiedSince) throws SException {
		return get(wse.url() + "/" + resourceType + "?" + valueName + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8), ifNoneMatch, ifModifiedSince);
	}

	/**
	 * Searches the resources of the type with the query (search parameters, may be null); with no
	 * query the first argument may be a whole url (a page link of a search answer) or a path below
	 * the base.
	 */
	public FHIRRestRsp search(String resourceTypeOrUrl, String query) throws SException {
		String url = resourceTypeOrUrl.startsWith("http://") || resourceTypeOrUrl.startsWith("https://") ? resourceTypeOrUrl : wse.url() + "/" + resourceTypeOrUrl;
		if (query != null && !query.isEmpty()) url += "?" + query;
		return get(url, null, null);
	}

	private FHIRRestRsp get(String url, String ifNoneMatch, String ifModifiedSince) throws SException {
		Map<String, String> headers = headers();
		headers.remove("Content-Type");
		if (ifNoneMatch != null) headers.put("If-None-Match", "W/\"" + ifNoneMatch + "\"");
		if (ifModifiedSince != null) headers.put("If-Modified-Since", ifModifiedSince);
		return request(url, SusiHttpClient.HttpMethod.GET, headers, null);
	}

	/**
	 * The endpoint of the last request.
	 */
	public WSE lastWse() {
		return lastWse != null ? lastWse : wse;
	}

	/**
	 * The number of entries of the transaction started (0 when none is).
	 */
	public int countTransactionEntries() throws SException {
		if (transaction == null) return 0;
		JSONArray entries = (JSONArray) SusiUtil.jsonValue(transaction, "entry", false);
		return entries != null ? entries.length() : 0;
	}

	/**
	 * Starts a transaction Bundle.
	 */
	public void startTransaction() throws SException {
		transaction = new JSONObject();
		SusiUtil.jsonValuePut(transaction, "resourceType", "Bundle");
		SusiUtil.jsonValuePut(transaction, "type", "transaction");
	}

	/**
	 * Starts a batch Bundle.
	 */
	public void startBatch() throws SException {
		startTransaction();
		SusiUtil.jsonValuePut(transaction, "type", "batch");
	}

	/**
	 * Adds a deletion (DELETE Type/id) to the batch.
	 */
	public void addDeleteResource(String resourceType, String id) throws SException {
		addRequest("DELETE", resourceType + "/" + id, null);
	}

	/**
	 * Adds a read (GET Type/id) to the batch, with If-None-Match (a version) and If-Modified-Since
	 * when given.
	 */
	public void addReadResource(String resourceType, String id, String ifNoneMatch, String ifModifiedSince) throws SException {
		JSONObject request = addRequest("GET", resourceType + "/" + id, null);
		if (ifNoneMatch != null) SusiUtil.jsonValuePut(request, "ifNoneMatch", "W/\"" + ifNoneMatch + "\"");
		if (ifModifiedSince != null) SusiUtil.jsonValuePut(request, "ifModifiedSince", ifModifiedSince);
	}

	/**
	 * POSTs the batch to the base; answers the response Bundle (null when the server sent none, or
	 * when the batch has no entry).
	 */
	public JSONObject submitBatch() throws SException {
		return submitTransaction();
	}

	private JSONObject addRequest(String method, String url, JSONObject resource) throws SException {
		JSONObject request = new JSONObject();
		SusiUtil.jsonValuePut(request, "method", method);
		SusiUtil.jsonValuePut(request, "url", url);
		JSONObject entry = new JSONObject();
		if (resource != null) SusiUtil.jsonValuePut(entry, "resource", resource);
		SusiUtil.jsonValuePut(entry, "request", request);
		SusiUtil.jsonValueAppend(transaction, "entry", entry);
		return request;
	}

	/**
	 * Adds an update (PUT Type/id) of the resource to the transaction.
	 */
	public void addUpdateResource(JSONObject resource, String ifMatch) throws SException {
		JSONObject request = new JSONObject();
		SusiUtil.jsonValuePut(request, "method", "PUT");
		SusiUtil.jsonValuePut(request, "url", SusiUtil.jsonValue(resource, "resourceType", true) + "/" + SusiUtil.jsonValue(resource, "id", true));
		if (ifMatch != null) SusiUtil.jsonValuePut(request, "ifMatch", "W/\"" + ifMatch + "\"");
		JSONObject entry = new JSONObject();
		SusiUtil.jsonValuePut(entry, "resource", resource);
		SusiUtil.jsonValuePut(entry, "request", request);
		SusiUtil.jsonValueAppend(transaction, "entry", entry);
	}

	/**
	 * POSTs the transaction to the base; answers the response Bundle (null when the server sent
	 * none, or when the transaction has no entry).
	 */
	public JSONObject submitTransaction() throws SException {
		JSONObject t = transaction;
		transaction = null;
		if (t == null || SusiUtil.jsonValue(t, "entry", false) == null) return null;
		return send(wse.url(), SusiHttpClient.HttpMethod.POST, headers(), t);
	}

	private Map<String, String> headers() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json+fhir;charset=UTF-8");
		headers.put("Accept", "application/json+fhir");
		return headers;
	}

	private JSONObject send(String url, SusiHttpClient.HttpMethod method, Map<String, String> headers, JSONObject content) throws SException {
		return request(url, method, headers, content).jsonData();
	}

	private FHIRRestRsp request(String url, SusiHttpClient.HttpMethod method, Map<String, String> headers, JSONObject content) throws SException {
		lastWse = new WSEWrapped(wse, url);
		SusiHttpClient client = new SusiHttpClient(lastWse, stl, purpose, successHttpRspCodes, headers, logContent);
		client.connect(method);
		byte[] rsp = client.process(content != null ? content.toString().getBytes(StandardCharsets.UTF_8) : null);
		int status;
		try {
			status = client.lastURLConnection().getResponseCode();
		} catch (IOException e) {
			throw new SException(SExceptionInfo.HttpRequestFailed, purpose + ": " + url + " failed: " + e, url, e);
		}
		String s = new String(rsp, StandardCharsets.UTF_8).trim();
		return new FHIRRestRsp(status, s, s.startsWith("{") ? SusiUtil.jsonValueCreate(s) : null);
	}

	/**
	 * The answer of a FHIR REST server: the HTTP status and the body (as JSON when it is a JSON
	 * object).
	 */
	public static class FHIRRestRsp {

		private final int httpStatus;
		private final String data;
		private final JSONObject jsonData;

		public FHIRRestRsp(int httpStatus, String data, JSONObject jsonData) {
			this.httpStatus = httpStatus;
			this.data = data;
			this.jsonData = jsonData;
		}

		public int httpStatus() {
			return httpStatus;
		}

		/**
		 * The body as JSON, null when it is none.
		 */
		public JSONObject jsonData() {
			return jsonData;
		}

		/**
		 * The answer as text: the status, and the body (indented when JSON) when withData.
		 */
		public String toString(boolean withData, boolean indent) {
			StringBuilder sb = new StringBuilder("HTTP ").append(httpStatus);
			if (withData) {
				String body = data;
				if (indent && jsonData != null) {
					try {
						body = jsonData.toString(2);
					} catch (JSONException e) {
						body = data;
					}
				}
				sb.append("\n").append(body);
			}
			return sb.toString();
		}

		@Override
		public String toString() {
			return toString(true, false);
		}
	}
}
