/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.http;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.SusiUtil;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.translog.log.msg.STL;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A client of a FHIR REST server (JSON) at the endpoint's url (the server's base): updates single
 * resources (PUT Type/id), or collects them in a transaction Bundle that is POSTed to the base.
 */
public class FHIRRestClient {

	private final WSE wse;
	private final STL stl;
	private final String purpose;
	private final Set<String> successHttpRspCodes;
	private final boolean logContent;
	private JSONObject transaction = null;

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
	 * given; answers the server's JSON answer, null when it sent none.
	 */
	public JSONObject updateResource(JSONObject resource, String ifMatch) throws SException {
		String url = wse.url() + "/" + SusiUtil.jsonValue(resource, "resourceType", true) + "/" + SusiUtil.jsonValue(resource, "id", true);
		Map<String, String> headers = headers();
		if (ifMatch != null) headers.put("If-Match", "W/\"" + ifMatch + "\"");
		return send(url, SusiHttpClient.HttpMethod.PUT, headers, resource);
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
		byte[] rsp = new SusiHttpClient(new WSEWrapped(wse, url), stl, purpose, successHttpRspCodes, headers, logContent).httpRq(method, content.toString().getBytes(StandardCharsets.UTF_8));
		String s = new String(rsp, StandardCharsets.UTF_8).trim();
		return s.startsWith("{") ? SusiUtil.jsonValueCreate(s) : null;
	}
}
