package com.lanbelor.cdr.util;

import com.lanbelor.cdr.resource.FHIRInteraction;
import com.lanbelor.cdr.resource.FHIRResource;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.susi.http.SusiHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * What a CDR request asks for, as read from its URL by CDRUrlResourceOperationSelector: the resource
 * type, the REST interaction and its level, the operation ($name), the resource id and version id,
 * the HTTP method, the query string and the negotiated response format; the handler adds the
 * configured resource and interaction.
 */
public class CDRResourceOperationInfo {

	/** the FHIR REST interactions */
	public enum CDRRestInteraction {
		Read, Vread, Update, ConditionalUpdate, Delete, History, Create, ConditionalCreate, Search, Conformance, BatchTransaction, Operation
	}

	/** the level an interaction works on */
	public enum CDRRestInteractionLevel {
		Instance, Type, System
	}

	/** the format the response is written in */
	public enum CDRContentType {
		JSON, XML
	}

	/**
	 * The operations ("$name" as last URL segment) and the HTTP methods they accept.
	 */
	public enum CDRRestOperation {
		lookup(SusiHttpClient.HttpMethod.GET, SusiHttpClient.HttpMethod.POST),
		configure(SusiHttpClient.HttpMethod.GET, SusiHttpClient.HttpMethod.POST),
		exportImport(SusiHttpClient.HttpMethod.GET, SusiHttpClient.HttpMethod.POST);

		private final SusiHttpClient.HttpMethod[] methods;

		CDRRestOperation(SusiHttpClient.HttpMethod... methods) {
			this.methods = methods;
		}

		/**
		 * Throws UnsupportedOperation when the operation is not called with one of its methods.
		 */
		public void supportedMethod(SusiHttpClient.HttpMethod method) throws SException {
			for (SusiHttpClient.HttpMethod m : methods) {
				if (m == method) return;
			}
			throw new SException(SExceptionInfoCDR.UnsupportedOperation, "$" + name() + " is not supported with HTTP method " + method);
		}
	}

	/**
	 * The operation named by a URL segment "$name", else null.
	 */
	public static CDRRestOperation operationForUrlToken(String token) {
		if (token == null || !token.startsWith("$")) return null;
		for (CDRRestOperation o : CDRRestOperation.values()) {
			if (o.name().equals(token.substring(1))) return o;
		}
		return null;
	}

	private final String resourceType;
	private final CDRRestInteraction interactionType;
	private final CDRRestInteractionLevel levelOfInteraction;
	private final CDRRestOperation operation;
	private final String resourceID;
	private final String versionID;

	private FHIRResource resource = null;
	private FHIRInteraction interaction = null;
	private SusiHttpClient.HttpMethod method = null;
	private String queryStr = null;
	private CDRContentType negotiatedFormat = CDRContentType.JSON;
	private boolean pretty = false;

	public CDRResourceOperationInfo(String resourceType, CDRRestInteraction interactionType, CDRRestInteractionLevel levelOfInteraction, CDRRestOperation operation, String resourceID, String versionID) {
		this.resourceType = resourceType;
		this.interactionType = interactionType;
		this.levelOfInteraction = levelOfInteraction;
		this.operation = operation;
		this.resourceID = resourceID;
		this.versionID = versionID;
	}

	public String resourceType() {
		return resourceType;
	}

	public CDRRestInteraction interactionType() {
		return interactionType;
	}

	public CDRRestInteractionLevel levelOfInteraction() {
		return levelOfInteraction;
	}

	public CDRRestOperation operation() {
		return operation;
	}

	/**
	 * The resource id of the URL (instance level), else null.
	 */
	public String resourceID() {
		return resourceID;
	}

	/**
	 * The version id of the URL (vread), else null.
	 */
	public String versionID() {
		return versionID;
	}

	public FHIRResource resource() {
		return resource;
	}

	public void resource(FHIRResource resource) {
		this.resource = resource;
	}

	public FHIRInteraction interaction() {
		return interaction;
	}

	public void interaction(FHIRInteraction interaction) {
		this.interaction = interaction;
	}

	public SusiHttpClient.HttpMethod method() {
		return method;
	}

	public void method(SusiHttpClient.HttpMethod method) {
		this.method = method;
	}

	public String queryStr() {
		return queryStr;
	}

	public void queryStr(String queryStr) {
		this.queryStr = queryStr;
	}

	public CDRContentType negotiatedFormat() {
		return negotiatedFormat;
	}

	public void negotiatedFormat(CDRContentType negotiatedFormat) {
		this.negotiatedFormat = negotiatedFormat;
	}

	public boolean pretty() {
		return pretty;
	}

	public void pretty(boolean pretty) {
		this.pretty = pretty;
	}

	/**
	 * The parameters of the query string (name to values, in their order; not URL-decoded).
	 */
	public Map<String, String[]> parameterMap() {
		Map<String, String[]> map = new HashMap<String, String[]>();
		if (queryStr == null || queryStr.length() == 0) return map;
		for (String a : queryStr.split("&")) {
			int i = a.indexOf('=');
			String k = i == -1 ? a : a.substring(0, i);
			String v = i == -1 ? "" : a.substring(i + 1);
			String[] old = map.get(k);
			String[] nv = old == null ? new String[1] : java.util.Arrays.copyOf(old, old.length + 1);
			nv[nv.length - 1] = v;
			map.put(k, nv);
		}
		return map;
	}

	@Override
	public String toString() {
		return "CDRResourceOperationInfo [" + method + " " + interactionType + "/" + levelOfInteraction + (operation != null ? " $" + operation : "") + ", resourceType=" + resourceType
				+ (resourceID != null ? ", id=" + resourceID : "") + (versionID != null ? ", vid=" + versionID : "") + ", format=" + negotiatedFormat + "]";
	}
}
