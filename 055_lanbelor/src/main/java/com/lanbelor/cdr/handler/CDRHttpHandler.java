package com.lanbelor.cdr.handler;

import com.lanbelor.cdr.resource.ConformanceInteraction;
import com.lanbelor.cdr.resource.FHIRInteraction;
import com.lanbelor.cdr.resource.FHIRInteraction.FHIRIncludes;
import com.lanbelor.cdr.resource.FHIRResource;
import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.CDRResourceOperationInfo;
import com.lanbelor.cdr.util.CDRUtil;
import com.lanbelor.cdr.util.ElasticQueryUtil;
import com.lanbelor.cdr.util.ElasticQueryUtil.SearchParamInclude;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * The default CDR handler: runs each FHIR REST interaction against the Elastic indexes of the
 * configured resources. Resources are stored as their JSON under their id (active index); with a
 * history index each replaced or deleted version is kept there under id_version. Handlers for single
 * operations extend it and pass every other interaction on to it.
 */
public class CDRHttpHandler extends CDRHttpBaseHandler {

	/**
	 * Create: a conditional create (If-None-Exist) with one match answers 200 without storing; a
	 * resource with an id is an update when the interaction allows it (updateOnCreateWithID), else
	 * refused; otherwise a new id is given and 201 answered with Location and ETag.
	 */
	@Override
	public HandlerTerminationCondition create(CDRHttpTransactionInstance trans, FHIRResource resource) throws SException {
		JSONObject jsonRes = trans.jsonRq();
		trans.checkResourceTypeEquals(jsonRes);
		if (!checkConditionalCreate(trans, resource)) {
			writeWriteResponse(trans, 200, "conditional create - resource exists", null, null, null);
			return HandlerTerminationCondition.CONTINUE;
		}
		String id = (String) trans.jsonValue(jsonRes, "id", false);
		if (id != null && trans.rqInfo().interaction().updateOnCreateWithID()) {
			trans.stl().debug("create with id '" + id + "' - updateOnCreateWithID is true - handle as update");
			return write(trans, resource, jsonRes, id, null);
		}
		trans.checkIDIsNull(jsonRes);
		id = UUID.randomUUID().toString();
		trans.jsonValuePut(jsonRes, "id", id);
		return write(trans, resource, jsonRes, id, null);
	}

	/**
	 * Update of the id in the URL, or conditional update (the search parameters of the URL): no match
	 * creates the resource, one match updates it, more fail. An If-Match version (required when the
	 * interaction says so) must be the stored version, else 409 Conflict.
	 */
	@Override
	public HandlerTerminationCondition update(CDRHttpTransactionInstance trans, FHIRResource resource) throws SException {
		JSONObject jsonRes = trans.jsonRq();
		trans.checkResourceTypeEquals(jsonRes);
		String id;
		if (trans.rqInfo().interactionType() == CDRResourceOperationInfo.CDRRestInteraction.ConditionalUpdate) {
			id = checkConditionalUpdate(trans, resource);
			if (id == null) {
				id = (String) trans.jsonValue(jsonRes, "id", false);
				if (id == null) {
					id = UUID.randomUUID().toString();
					trans.jsonValuePut(jsonRes, "id", id);
				}
				trans.stl().info("conditional update - no match - create " + resource.resourceType() + "/" + id);
			} else {
				if (trans.jsonValue(jsonRes, "id", false) == null) trans.jsonValuePut(jsonRes, "id", id);
				trans.checkIDIsNotNull(jsonRes, id);
			}
		} else {
			id = trans.rqInfo().resourceID();
			trans.checkIDIsNotNull(jsonRes, id);
		}
		return write(trans, resource, jsonRes, id, checkIfMatch(trans));
	}

	/**
	 * Stores the resource under the id (the version before is copied to the history index), answers
	 * 201 when Elastic created it, else 200.
	 */
	protected HandlerTerminationCondition write(CDRHttpTransactionInstance trans, FHIRResource resource, JSONObject jsonRes, String id, String ifMatch) throws SException {
		String parentId = validateReferences(trans, resource);
		JSONObject previous = readActualVersion(trans, resource, id, parentId);
		if (ifMatch != null) {
			JSONObject actual = previous != null ? previous : readRaw(trans, trans.elasticActiveWSE(resource, id + parentParam(parentId, "?")));
			String actualVersion = actual != null ? trans.jsonValue(actual, "_version", true) + "" : null;
			if (!ifMatch.equals(actualVersion)) {
				throw new SException(SExceptionInfoCDR.Conflict, "If-Match version '" + ifMatch + "' does not match the actual version '" + actualVersion + "' of " + resource.resourceType() + "/" + id, handler().buildCfgHierarchyInfo());
			}
		}
		JSONObject meta = setMetaForWrite(trans, resource, jsonRes, true);
		String rsp = updateToElastic(trans.elasticActiveWSE(resource, id + "?refresh=" + resource.refreshImpl() + parentParam(parentId, "&")), trans.stl(), jsonRes);
		JSONObject elasticRsp = trans.jsonValueCreate(rsp);
		Integer version = (Integer) trans.jsonValue(elasticRsp, "_version", true);
		insertHistoryVersion(trans, resource, id, version, previous);
		boolean created = "created".equals(trans.jsonValue(elasticRsp, "result", false));
		writeWriteResponse(trans, created ? 201 : 200, created ? "created" : "updated", version + "", trans.resourceUrl(resource.resourceType(), id, version + ""),
				new DateTime(trans.jsonValue(meta, "lastUpdated", true)));
		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * Deletes the resource of the URL (its last version is kept in the history index); 204, or 404
	 * when there is none.
	 */
	@Override
	public HandlerTerminationCondition delete(CDRHttpTransactionInstance trans, FHIRResource resource) throws SException {
		String id = trans.rqInfo().resourceID();
		JSONObject previous = readActualVersion(trans, resource, id, null);
		Set<String> noErrorLogHttpRspCodes = new HashSet<String>();
		noErrorLogHttpRspCodes.add("404");
		try {
			deleteFromElastic(trans.elasticActiveWSE(resource, id + "?refresh=" + resource.refreshImpl()), trans.stl(), noErrorLogHttpRspCodes);
		} catch (SException e) {
			if (e.getMessage().indexOf("404") != -1) {
				throw new SException(SExceptionInfoCDR.RequestedResourceNotFound, resource.resourceType() + "/" + id, handler().buildCfgHierarchyInfo(), e);
			}
			throw e;
		}
		insertHistoryVersion(trans, resource, id, null, previous);
		writeWriteResponse(trans, 204, "deleted", null, null, null);
		return HandlerTerminationCondition.CONTINUE;
	}

	@Override
	public HandlerTerminationCondition read(CDRHttpTransactionInstance trans, FHIRResource resource) throws SException {
		JSONObject jsonRes = read(trans, resource.resourceType(), trans.rqInfo().resourceID(), null, null, false);
		writeReadResponse(trans, 200, "read", jsonRes);
		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * The version of the URL: the actual resource when it has that version, else the copy in the
	 * history index (a deleted resource's only when returnDeletedHistory).
	 */
	@Override
	public HandlerTerminationCondition vread(CDRHttpTransactionInstance trans, FHIRResource resource) throws SException {
		String id = trans.rqInfo().resourceID();
		String vid = trans.rqInfo().versionID();
		Set<String> noErrorLogHttpRspCodes = new HashSet<String>();
		noErrorLogHttpRspCodes.add("404");
		noErrorLogHttpRspCodes.add("409");
		JSONObject jsonRes;
		try {
			jsonRes = read(trans, resource.resourceType(), id, vid, noErrorLogHttpRspCodes, false);
		} catch (SException e) {
			boolean deleted = e.getInfo() == SExceptionInfoCDR.RequestedResourceNotFound;
			if (resource.historyIndex() == null || (deleted && !trans.transaction().returnDeletedHistory()) || (!deleted && e.getMessage().indexOf("409") == -1)) {
				if (!deleted) throw new SException(SExceptionInfoCDR.RequestedResourceNotFound, resource.resourceType() + "/" + id + "/_history/" + vid, handler().buildCfgHierarchyInfo(), e);
				throw e;
			}
			JSONObject hit = readRaw(trans, trans.elasticHistoryWSE(resource, id + "_" + vid));
			if (hit == null) {
				throw new SException(SExceptionInfoCDR.RequestedResourceNotFound, resource.resourceType() + "/" + id + "/_history/" + vid, handler().buildCfgHierarchyInfo());
			}
			jsonRes = CDRUtil.toFHIRresource(hit, trans, false);
		}
		writeReadResponse(trans, 200, "vread", jsonRes);
		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * A searchset Bundle of the hits of the search parameters (paged), with the resources of
	 * _include and _revinclude added.
	 */
	@Override
	public HandlerTerminationCondition search(CDRHttpTransactionInstance trans, FHIRResource resource) throws SException {
		ElasticQueryUtil util = new ElasticQueryUtil();
		JSONObject main = util.createElasticQuery(trans, resource, null, ElasticQueryUtil.ElasticQueryNOParamRsp.TRY_MATCH);
		WSE wse = trans.elasticActiveWSE(resource, "_search");
		String rsp = readFromElastic(wse, trans.stl(), main, null);
		JSONObject elasticJson = trans.jsonValueCreate(rsp);

		Object aggrValue = trans.data().getCachedObject("AGGREGATION_VALUE");
		JSONObject bundle = util.createSearchSetFHIRBundle(trans, elasticJson, aggrValue != null);
		if (aggrValue != null) {
			JSONObject agg = (JSONObject) trans.jsonValue(elasticJson, "aggregations", false);
			if (agg != null) {
				if ("count".equals(aggrValue)) CDRUtil.convertAggregationCountToFHIR(agg, bundle, trans);
				else CDRUtil.convertAggregationCountHistoToFHIR(agg, bundle, aggrValue + "", trans);
			}
		} else {
			bundle.put("entry", hitsToEntries(trans, util, elasticJson, false));
		}
		writSearchResponse(trans, 200, "search", bundle);
		return HandlerTerminationCondition.CONTINUE;
	}

	private JSONArray hitsToEntries(CDRHttpTransactionInstance trans, ElasticQueryUtil util, JSONObject elasticJson, boolean history) throws SException {
		JSONArray entries = new JSONArray();
		JSONObject hits = (JSONObject) trans.jsonValue(elasticJson, "hits", false);
		JSONArray allhits = hits != null ? (JSONArray) trans.jsonValue(hits, "hits", false) : null;
		if (allhits == null) return entries;
		String[] includes = trans.data().httpRq().getParameterValues("_include");
		String[] revincludes = trans.data().httpRq().getParameterValues("_revinclude");
		Map<String, Map<String, SearchParamInclude>> includeIds = new HashMap<String, Map<String, SearchParamInclude>>();
		Map<String, Map<String, SearchParamInclude>> revincludeIds = new HashMap<String, Map<String, SearchParamInclude>>();
		Set<String> actResourceIDs = new HashSet<String>();
		for (int i = 0; i < allhits.length(); i++) {
			JSONObject entry = CDRUtil.toFHIRresourceEntry((JSONObject) trans.jsonValueAtIndex(allhits, i), trans, history);
			entries.put(entry);
			if (!history) {
				JSONObject fhirRes = (JSONObject) trans.jsonValue(entry, "resource", true);
				actResourceIDs.add((String) trans.jsonValue(fhirRes, "id", true));
				util.extractIncludeIds(trans, includes, fhirRes, includeIds, FHIRIncludes.INCLUDE);
				util.extractIncludeIds(trans, revincludes, fhirRes, revincludeIds, FHIRIncludes.REVINCLUDE);
			}
		}
		if (!history) {
			util.addQueryIncludeIds(trans, includeIds, entries, actResourceIDs, 0, FHIRIncludes.INCLUDE);
			util.addQueryIncludeIds(trans, revincludeIds, entries, actResourceIDs, 0, FHIRIncludes.REVINCLUDE);
		}
		return entries;
	}

	/**
	 * A history Bundle, newest first: of the resource of the URL (its actual and its history
	 * versions), else of all resources of the type (or of all types).
	 */
	@Override
	public HandlerTerminationCondition history(CDRHttpTransactionInstance trans, FHIRResource resource) throws SException {
		ElasticQueryUtil util = new ElasticQueryUtil();
		JSONObject main = util.createElasticQuery(trans, resource, "", ElasticQueryUtil.ElasticQueryNOParamRsp.RETURN_EMTPY);
		try {
			String id = trans.rqInfo().resourceID();
			if (id != null) {
				JSONObject term = new JSONObject();
				term.put("id.keyword", id);
				JSONObject query = new JSONObject();
				query.put("term", term);
				main.put("query", query);
			}
			JSONObject order = new JSONObject();
			order.put("order", "desc");
			JSONObject sort = new JSONObject();
			sort.put("meta.lastUpdated", order);
			main.append("sort", sort);
		} catch (JSONException e) {
			throw new SException(SExceptionInfoCDR.UnableToCreateElasticQuery, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
		String rsp = readFromElastic(trans.elasticHistoryAndActiveWSE(resource, "_search"), trans.stl(), main, null);
		JSONObject elasticJson = trans.jsonValueCreate(rsp);
		JSONObject bundle = util.createSearchSetFHIRHistory(trans, elasticJson);
		bundle.put("entry", hitsToEntries(trans, util, elasticJson, true));
		writSearchResponse(trans, 200, "history", bundle);
		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * The CapabilityStatement built by the configured ConformanceInteraction.
	 */
	@Override
	public HandlerTerminationCondition conformance(CDRHttpTransactionInstance trans) throws SException {
		FHIRInteraction interaction = trans.rqInfo().interaction();
		if (!(interaction instanceof ConformanceInteraction)) {
			throw new SException(SExceptionInfoCDR.UnsupportedInteraction, "Conformance needs a ConformanceInteraction - " + interaction.buildCfgHierarchyInfo(), handler().buildCfgHierarchyInfo());
		}
		ConformanceInteraction ci = (ConformanceInteraction) interaction;
		ci.writeResponse(trans, "conformance", 200, ci.buildFHIRConformance(trans));
		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * No operation is run here: the handlers of single operations extend this class.
	 */
	@Override
	public HandlerTerminationCondition operation(CDRHttpTransactionInstance trans, CDRResourceOperationInfo.CDRRestOperation operation, FHIRInteraction interaction, FHIRResource resource) throws SException {
		throw new SException(SExceptionInfoCDR.UnsupportedOperation, "$" + operation + " is not handled by " + getClass().getSimpleName(), handler().buildCfgHierarchyInfo());
	}

	/**
	 * A batch or transaction Bundle: each entry's resource is stored (PUT Type/id: update, POST Type:
	 * create with a new id), and the response Bundle lists each entry's status and location.
	 */
	@Override
	public HandlerTerminationCondition batchTransaction(CDRHttpTransactionInstance trans, FHIRResource resource) throws SException {
		JSONObject bundle = trans.jsonRq();
		CDRUtil.getBatchResourceType(bundle, trans.stl());
		String type = CDRUtil.getBatchType(bundle, trans.stl());
		JSONObject jsonRsp = CDRUtil.startBatchRsp(type);
		JSONArray entriesRsp = (JSONArray) trans.jsonValue(jsonRsp, "entry", true);
		JSONArray entries = (JSONArray) trans.jsonValue(bundle, "entry", false);
		for (int i = 0; entries != null && i < entries.length(); i++) {
			JSONObject entry = (JSONObject) trans.jsonValueAtIndex(entries, i);
			JSONObject jsonRes = (JSONObject) trans.jsonValue(entry, "resource", true);
			JSONObject request = (JSONObject) trans.jsonValue(entry, "request", true);
			String method = (String) trans.jsonValue(request, "method", true);
			String resourceType = (String) trans.jsonValue(jsonRes, "resourceType", true);
			FHIRResource entryResource = trans.transaction().resourceNN(resourceType);
			String id = (String) trans.jsonValue(jsonRes, "id", false);
			if (method.equalsIgnoreCase("POST")) {
				id = UUID.randomUUID().toString();
				trans.jsonValuePut(jsonRes, "id", id);
			} else if (!method.equalsIgnoreCase("PUT") || id == null) {
				throw new SException(SExceptionInfoCDR.UnsupportedOperation, "entry " + i + ": " + method + " " + trans.jsonValue(request, "url", false) + " is not supported in a " + type, handler().buildCfgHierarchyInfo());
			}
			JSONObject meta = setMetaForWrite(trans, entryResource, jsonRes, true);
			JSONObject previous = readActualVersion(trans, entryResource, id, null);
			JSONObject elasticRsp = trans.jsonValueCreate(updateToElastic(trans.elasticActiveWSE(entryResource, id + "?refresh=" + entryResource.refreshImpl()), trans.stl(), jsonRes));
			Integer version = (Integer) trans.jsonValue(elasticRsp, "_version", true);
			insertHistoryVersion(trans, entryResource, id, version, previous);
			JSONObject response = new JSONObject();
			trans.jsonValuePut(response, "status", ("created".equals(trans.jsonValue(elasticRsp, "result", false)) ? "201 Created" : "200 OK"));
			trans.jsonValuePut(response, "location", trans.resourceUrl(resourceType, id, version + ""));
			trans.jsonValuePut(response, "etag", "W/\"" + version + "\"");
			trans.jsonValuePut(response, "lastModified", trans.jsonValue(meta, "lastUpdated", true));
			JSONObject entryRsp = new JSONObject();
			trans.jsonValuePut(entryRsp, "response", response);
			entriesRsp.put(entryRsp);
		}
		writSearchResponse(trans, 200, type, jsonRsp);
		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * The stored Elastic document at the endpoint (with _version and _source), null when there is
	 * none.
	 */
	private JSONObject readRaw(CDRHttpTransactionInstance trans, WSE wse) throws SException {
		Set<String> noErrorLogHttpRspCodes = new HashSet<String>();
		noErrorLogHttpRspCodes.add("404");
		try {
			return trans.jsonValueCreate(readFromElastic(wse, trans.stl(), null, noErrorLogHttpRspCodes));
		} catch (SException e) {
			if (e.getMessage().indexOf("404") != -1) return null;
			throw e;
		}
	}

	private static String parentParam(String parentId, String sep) {
		return parentId == null ? "" : sep + "parent=" + parentId;
	}
}
