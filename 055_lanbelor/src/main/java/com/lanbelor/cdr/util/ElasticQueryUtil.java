/*
 * Turns FHIR search request parameters into an Elasticsearch query, turns Elasticsearch search
 * responses into FHIR Bundle JSON with self, next and previous paging links, and resolves _include
 * and _revinclude by running nested searches. createElasticQuery first calls startElasticQuery,
 * which sets from and size and stores lastStart and lastCount. It then resolves each parameter
 * through searchParam and has it add a segment to the instance's ElasticFilter, which buildQuery
 * finally merges into one query. The Bundle builders read lastStart and lastCount, so they are
 * meant to run on the same instance after createElasticQuery. For includes, extractIncludeIds
 * collects ids per resource type and parameter, and addQueryIncludeIds runs one search per type on
 * a fresh instance, appends unseen entries and recurses.
 */
package com.lanbelor.cdr.util;

import com.lanbelor.cdr.handler.CDRHttpBaseHandler;
import com.lanbelor.cdr.resource.FHIRInteraction;
import com.lanbelor.cdr.resource.FHIRInteraction.FHIRIncludes;
import com.lanbelor.cdr.resource.FHIRResource;
import com.lanbelor.cdr.resource.params.SearchParam;
import com.lanbelor.cdr.resource.params.SearchParamMatch;
import com.lanbelor.cdr.resource.params.SearchParamMissing;
import com.lanbelor.cdr.resource.params.SearchParamPrefix;
import com.lanbelor.cdr.resource.params.SearchParamQueryString;
import com.lanbelor.cdr.resource.params.SearchParamReference;
import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ElasticQueryUtil {
	
	/**
	 * Chooses what createElasticQuery does when no configured search parameter was added:
	 * RETURN_EMTPY returns the query with only from, size and version set, RETURN_NULL returns
	 * null, and TRY_MATCH uses match_all if allowMatchAll is configured and throws otherwise.
	 */
	public enum ElasticQueryNOParamRsp {TRY_MATCH, RETURN_NULL, RETURN_EMTPY}

	/**
	 * Parameters in ignoredParams are skipped entirely by createElasticQuery. Parameters in
	 * knownSearchResultParams are handed straight to their configured SearchParam, when one
	 * exists, instead of going through the modifier handling.
	 */
	public static final Set<String> ignoredParams = new HashSet<>();
	public static final Set<String> knownSearchResultParams = new HashSet<>();
	static {
		ignoredParams.add("_pretty");
		ignoredParams.add("_format");
		ignoredParams.add("_nofct");
		
		knownSearchResultParams.add("_sort");
		knownSearchResultParams.add("_sort:desc");
		knownSearchResultParams.add("_sort:asc");
		knownSearchResultParams.add("_count");
		knownSearchResultParams.add("_include");
		knownSearchResultParams.add("_include:recurse");
		knownSearchResultParams.add("_revinclude");
		knownSearchResultParams.add("_revinclude:recurse");
		
		knownSearchResultParams.add("_contained");
		knownSearchResultParams.add("_containedType");

		knownSearchResultParams.add("_summary");
		knownSearchResultParams.add("_elements");
	}
	
	/**
	 * Filled by createElasticQuery with the values of each configured result-control parameter,
	 * keyed by the parameter name as received.
	 */
	private Map<String, String[]> searchResultParams = new HashMap<>();
	
	/**
	 * Page offset taken from the client's _from, reset to 0 by every startElasticQuery call, and
	 * used to build the next and previous links.
	 */
	private int lastStart;
	/**
	 * Page size chosen by startElasticQuery, either the default or the client's _count. It can be
	 * replaced through lastCount(int) before a Bundle is built.
	 */
	private int lastCount;
	/**
	 * Collects the query segments that each SearchParam.addToQuery adds. buildQuery later merges
	 * them into the main query object.
	 */
	private ElasticFilter filter = new ElasticFilter();

	public ElasticFilter filter() {
		return filter;
	}

	/**
	 * Returns the final query JSON, or null when noParamRsp is RETURN_NULL and no configured
	 * parameter was found. The part opened on the step log here is always closed in the finally
	 * block, including on early returns and exceptions.
	 */
	public JSONObject createElasticQuery(CDRHttpTransactionInstance trans, FHIRResource resource, String queryStr, ElasticQueryNOParamRsp noParamRsp) throws SException 
	{
		trans.stl().startPart(getClass(), "createElasticQuery");
		Map<String, String[]> map;
		// With no query string given, the request's own query string and parsed parameter map are
		// used. Otherwise the string is split by hand on & and =, so "_id=a&_id=b" becomes {"_id":
		// ["a","b"]}.
		if (queryStr == null) {
			queryStr = trans.data().httpRq().getQueryString();
			map = trans.data().httpRq().getParameterMap();
		}
		else {
			trans.stl().debug("createElasticQuery for "+queryStr);
			Map<String, String[]> p = new HashMap<>();
			if (queryStr.length() > 0) {
				String[] args = queryStr.split("&");
				for (String a:args) {
					String[] aa = a.split("=");
					String[] val= p.get(aa[0]);
					if (val == null) {
						p.put(aa[0], new String[] {aa[1]});
					}
					else {
						// A repeated key grows its value array by one, so the order of the values
						// follows the order in the query string.
						String[] nv = new String[val.length + 1];
						System.arraycopy(val, 0, nv, 0, val.length);
						nv[nv.length - 1] = aa[1];
						p.put(aa[0], nv);
					}						 
				}
			}
			map = p;
		}
		
		try {
			FHIRInteraction interaction = trans.rqInfo().interaction();
			
			trans.stl().trace("received interaction ["+interaction.buildCfgHierarchyInfo()+"] for resource "+(resource == null ? "null" : resource.buildCfgHierarchyInfo()));
			trans.stl().trace("received '"+trans.data().httpRq().getParameterMap().size()+"' query paramters -> "+queryStr);
			
			// Both flags default to true when the interaction configuration does not set them.
			boolean allowUnknownParam = interaction.getAttrValBool("allowUnknownParam", true);
			boolean autoNOT_MISSING = interaction.getAttrValBool("autoNOT_MISSING", true);
			
			// This must run before any parameter is added, because it creates main and resets the
			// paging state used later by the Bundle links.
			JSONObject main = startElasticQuery(interaction, trans, resource); 
			
			boolean queryParamAdded = false;
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String param = it.next();
				// Parameters ending in "-distance" are skipped before any configuration lookup.
				if (param.endsWith("-distance")) {
					trans.stl().trace("param ["+param+"] is ignored from the elastic query util");
					continue;
				}
				if (ignoredParams.contains(param)) {
					trans.stl().trace("param ["+param+"] is ignored from the elastic query util");
					continue;
				}
				
				trans.stl().trace("handle '"+param+"'");
				// The lookup happens before the result-parameter check, so a configured _sort or
				// _count is added directly and skips the modifier logic below.
				SearchParam cfgParam = searchParam(trans, interaction, resource, param);
				
				// A result parameter that has a configuration is added with not=false and the loop
				// moves on. Without a configuration it is only logged and then falls through to
				// the normal handling, where it counts as unknown.
				if (knownSearchResultParams.contains(param)) {
					Object val = map.get(param);
					String[] a;
					if (val instanceof String) a = new String[] {val+""};
					else a = (String[]) val; 
					
					if (cfgParam != null) {
						trans.stl().trace("found configured searchResultParam ["+param+"] with values ["+SUtil.array2Str(a)+"]");
						searchResultParams.put(param, a);
						
						cfgParam.addToQuery(trans, main, a, filter, false, forceOr);
						continue;
					} else {
						trans.stl().notice("searchResultParam ["+param+"] with values ["+SUtil.array2Str(a)+"] not found");
					}
				}				
				
				boolean not = false;
				
				if (cfgParam == null) {
					// The modifiers are stripped so that the configuration of the base name is
					// used. The order matters: ":not-in" is removed before ":not", so
					// "code:not-in" becomes "code" and not "code-in".
					if (autoNOT_MISSING) { //implicit "not" params is just a flag
						String newParam = param.replaceAll(":missing", ""); 
						newParam = newParam.replaceAll(":below", "");
						newParam = newParam.replaceAll(":exact", "");
						newParam = newParam.replaceAll(":text", "");
						newParam = newParam.replaceAll(":not-in", "");
						newParam = newParam.replaceAll(":not", "");
						
						trans.stl().trace("param '"+param+"' is not configured but has modifiers - autoNOT_MISSING is true - try to get '"+newParam+"' - instead of '"+param+"' from cfg");
						cfgParam = searchParam(trans, interaction, resource, newParam);
					}
					
					// Still unconfigured: the parameter is logged and skipped when
					// allowUnknownParam is true, and rejected with UnsupportedSearchParam when it
					// is false.
					if (cfgParam == null) {
						if (allowUnknownParam) {
							trans.stl().notice("received unknown search param ["+param+"]");
						} else {
							throw new SException(SExceptionInfoCDR.UnsupportedSearchParam, "not configured param '"+param+"' not accepted - "+interaction.buildCfgHierarchyInfo()+" -> "+(resource != null ? resource.buildCfgHierarchyInfo() : ""), trans.actHandlerExecuted().buildCfgHierarchyInfo());
						}
					}
				}
				
				// queryParamAdded is set only for parameters that have a configuration, so unknown
				// parameters alone still lead to the noParamRsp handling.
				if (cfgParam != null) {
					queryParamAdded = true;
					
					// This branch is taken only when the configuration was found under the
					// stripped name, which is why the key differs from the received parameter. A
					// query-string parameter is built from copied attributes, and its field is
					// taken from textTerm, then termKeys, then default_field. For example
					// "name.keyword" becomes "name*", and "name" becomes "name*".
					if (param.endsWith(":text") && !cfgParam.getKey().equals(param)) { //we have cfg auto text and support :text (fts match)
						trans.stl().trace("param '"+param+"' is configured as autoText  -> "+cfgParam.buildCfgHierarchyInfo());
						SearchParamQueryString match = new SearchParamQueryString();
						if (match.getAttributes() == null) match.setAttributes(new HashMap<>());
						match.getAttributes().putAll(cfgParam.getAttributes());
						String termKeys = match.getAttrVal("textTerm");
						if (termKeys == null) termKeys = match.getAttrVal("termKeys");
						if (termKeys == null) termKeys = match.getAttrVal("default_field");
						if (termKeys.endsWith(".keyword")) termKeys = termKeys.replaceAll(".keyword", "*");
						else {
							if (!termKeys.endsWith("*"))
								termKeys = termKeys + "*";
						}
						match.setAttribute("tmpTerm", termKeys);
						// Sets boost to "1" on the text match built from the copied attributes.
						match.setAttribute("boost", "1");
						
						queryParamAdded = true;
						match.addToQuery(trans, main, map.get(param), filter, not, forceOr);
						continue;
					}
					else
					if (param.endsWith(":exact") && !cfgParam.getKey().equals(param)) { //we have cfg auto exact and support :exact (keyword match)
						trans.stl().trace("param '"+param+"' is configured as autoExact  -> "+cfgParam.buildCfgHierarchyInfo());
						SearchParamMatch match = new SearchParamMatch();
						if (match.getAttributes() == null) match.setAttributes(new HashMap<>());
						match.getAttributes().putAll(cfgParam.getAttributes());
						String termKeys = match.getAttrVal("termKeys");
						if (termKeys == null) termKeys = match.getAttrVal("default_field");
						if (termKeys.endsWith("*")) termKeys = termKeys.substring(0, termKeys.indexOf("*")); //terkeys -> fts search fields
						if (!termKeys.endsWith(".keyword")) termKeys = termKeys + ".keyword";  //match on keyword lookup need .keyword at end of the term/field
						match.setAttribute("tmpTerm", termKeys);
						
						queryParamAdded = true;
						match.addToQuery(trans, main, map.get(param), filter, not, forceOr);
						continue;
					}
					else
					if (param.endsWith(":below") && !cfgParam.getKey().equals(param)) { //we have cfg auto below and support :below (prefix match)
						trans.stl().trace("param '"+param+"' is configured as autoBelow  -> "+cfgParam.buildCfgHierarchyInfo());
						SearchParamPrefix match = new SearchParamPrefix(); //prefix
						if (match.getAttributes() == null) match.setAttributes(new HashMap<>());
						match.getAttributes().putAll(cfgParam.getAttributes());
						String termKeys = match.getAttrVal("termKeys");
						if (termKeys == null) termKeys = match.getAttrVal("default_field");
						if (!termKeys.endsWith(".keyword")) termKeys = termKeys + ".keyword"; //.keyword can only be added when NOT analyed like date or codified strings
						match.setAttribute("tmpTerm", termKeys);
						
						queryParamAdded = true;
						match.addToQuery(trans, main, map.get(param), filter, not, forceOr);
						continue;
					}
					else 
					if (param.endsWith(":missing") || (param.endsWith(":not") || param.endsWith(":not-in"))) {
				  
					  if (param.endsWith(":missing")) {
						  trans.stl().trace("param '"+param+"' is configured as autoNOT_MISSING  -> "+cfgParam.buildCfgHierarchyInfo());
						  SearchParamMissing missing = new SearchParamMissing();
						  missing.setAttributes(cfgParam.getAttributes());
						  String termKeys = missing.getAttrVal("termKeys");
						  if (termKeys == null) termKeys = missing.getAttrVal("default_field");
						  // The check here is for "keyword" without the dot. Example:
						  // "status.keyword" becomes "status*", so the missing test covers the
						  // field and its sub-fields.
						  if (termKeys.endsWith("keyword")) termKeys = termKeys.replaceAll(".keyword", "*");
						  missing.setAttribute("tmpTerm", termKeys);
						  queryParamAdded = true;
						  missing.addToQuery(trans, main, map.get(param), filter, not, forceOr);
						  continue;
					  } else {
						  not = true;
					  }
				    } 
				
				    // This is the common path for unmodified parameters and for :not and :not-in.
				    // It also handles :text, :exact and :below when they are configured under
				    // their full name.
				    Object o = map.get(param);
				    if (!(o instanceof String[])) o = new String[] {o+""};
				    cfgParam.addToQuery(trans, main, ((String[]) o), filter, not, forceOr);
				}
			}

			// Reached when no parameter had a configuration, including when the query string is
			// empty.
			if (!queryParamAdded) {
				if (noParamRsp == ElasticQueryNOParamRsp.RETURN_EMTPY) return main;
				if (noParamRsp == ElasticQueryNOParamRsp.RETURN_NULL) return null;
				// The resource's allowMatchAll setting takes precedence, the interaction's setting
				// is the fallback, and the default is false.
				boolean allowMatchAll = resource == null ? interaction.getAttrValBool("allowMatchAll", false) : resource.getAttrValBool("allowMatchAll", interaction.getAttrValBool("allowMatchAll", false));
				
				if (allowMatchAll) {
					try {
						JSONObject query = new JSONObject();
						query.put("match_all", new JSONObject());
						main.put("query", query);
					} catch (JSONException e) {
						throw new SException(SExceptionInfoCDR.UnableToSetJsonAttr, e.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
					}
				}
				else
					throw new SException(SExceptionInfoCDR.UnsupportedOperation, "NO configured search param received and match all not allowed", trans.actHandlerExecuted().buildCfgHierarchyInfo());
			}
			
			try {
				// buildQuery is called with false here. The revinclude path in addQueryIncludeIds
				// calls it with true after adding its reference segments.
				return filter.buildQuery(main, false);
			} catch (JSONException e) {
				throw new SException(SExceptionInfoCDR.UnableToCreateElasticQuery, e.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
			}
		}
		finally {
			trans.stl().stopActPart();
		}
	}


	/**
	 * Resource-level configuration takes precedence over interaction-level configuration. With a
	 * null resource only the interaction is asked, and the result is null when neither side
	 * configures the parameter.
	 */
	private SearchParam searchParam(CDRHttpTransactionInstance trans, FHIRInteraction interaction, FHIRResource resource, String param) throws SException 
	{
		SearchParam cfgParam = resource != null ? resource.searchParam(param) : null;
		if (cfgParam == null) {
			cfgParam = interaction.searchParam(param);
			if (cfgParam != null) {
				trans.stl().trace("param ["+param+"] is configured on interaction -> "+cfgParam.buildCfgHierarchyInfo());
			}
		} else {
			trans.stl().trace("param ["+param+"] is configured on resource -> "+cfgParam.buildCfgHierarchyInfo());
		}
		return cfgParam;
	}

	/**
	 * Counts only the entries in the returned page, hits.hits, not the total. It returns 0 when
	 * hits or hits.hits is absent.
	 */
	public int hitCount(CDRHttpTransactionInstance trans, JSONObject elasticJson) throws SException 
	{
		try {
			JSONObject hits = (JSONObject) elasticJson.get("hits", false);
			if (hits == null) return 0;
			JSONArray allhits = (JSONArray) hits.get("hits", false);
			if (allhits == null) return 0;
			return allhits.length();
		} catch (JSONException e) {
			throw new SException(SExceptionInfoCDR.UnableToCreateElasticQuery, e.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
		}
	}
	
	public JSONObject createSearchSetFHIRBundle(CDRHttpTransactionInstance trans, JSONObject elasticJson, boolean isAgg) throws SException 
	{
		return createSearchSetFHIRBase(trans, elasticJson, "searchset", isAgg);
	}
	
	public JSONObject createSearchSetFHIRBundle(CDRHttpTransactionInstance trans, JSONObject elasticJson) throws SException 
	{
		return createSearchSetFHIRBase(trans, elasticJson, "searchset", false);
	}
	
	public JSONObject createSearchSetFHIRHistory(CDRHttpTransactionInstance trans, JSONObject elasticJson) throws SException 
	{
		return createSearchSetFHIRBase(trans, elasticJson, "history", false);
	}

	/**
	 * Builds a Bundle with a random UUID id, a self link holding the full request URL with its
	 * parameters, and a total that stays 0 when the response has no hits object.
	 */
	private JSONObject createSearchSetFHIRBase(CDRHttpTransactionInstance trans, JSONObject elasticJson, String type, boolean isAgg) throws SException 
	{
		try {
			JSONObject jsonRsp = new JSONObject();
			jsonRsp.put("resourceType", "Bundle");
			jsonRsp.put("id", UUID.randomUUID().toString());
			jsonRsp.put("type", type);
			
			JSONObject link = new JSONObject();
			link.put("relation", "self");
			String s = trans.cdrRqUrlWithParams();
			link.put("url", s);
			jsonRsp.append("link", link);
			jsonRsp.put("total", 0);
			
			JSONObject hits = (JSONObject) elasticJson.get("hits", false);
			if (hits != null) {
				int total = extractTotal(hits);
				
				jsonRsp.put("total", total);
				
				JSONArray allhits = (JSONArray) hits.get("hits", false);
				
				// A next link is added only for non-aggregation results when the page size is
				// positive and more hits remain. Example: lastStart 20, lastCount 10, total 45
				// gives 30 < 45, so next has _from=20+10=30. The offset advances by the number of
				// hits actually returned, not by lastCount.
				if (!isAgg && (lastCount > 0) && ((lastCount+lastStart) < total)) {
					link = new JSONObject();
					link.put("relation", "next");
					
					String qstr = add_from(trans, lastStart+allhits.length());
					// The query string is appended after "?" only when it is non-empty and not the
					// literal text "null".
					s = trans.cdrRqUrl() + (qstr != null && qstr.length() > 0 && !qstr.equals("null") ? "?" + qstr : "");
					
					link.put("url", s);
					jsonRsp.append("link", link);
					trans.stl().trace("add next link :"+s);
				}
				
				// The previous link steps back one page. If the start lies beyond the total, it
				// snaps to the start of the last page. Example: total 45, count 10, start 100
				// gives 90 > 45, so (45/10)*10 = 40. With a total of 40 the result equals the
				// total, so it becomes 30. A negative result such as 5-10 is clamped to 0 by
				// add_from.
				if (lastStart > 0) {
					link = new JSONObject();
					link.put("relation", "previous");
					int i = lastStart - lastCount;
					if (i > total && lastCount > 0) {
						i = (total/lastCount)*lastCount;
						if (i == total) i = i - lastCount;
					}
					String qstr = add_from(trans, i);
					s = trans.cdrRqUrl() + (qstr != null && qstr.length() > 0 && !qstr.equals("null") ? "?" + qstr : "");
					
					link.put("url", s);
					jsonRsp.append("link", link);
					trans.stl().trace("add previous link :"+s);
				}
			}
			return jsonRsp;
		} catch (JSONException e) {
			throw new SException(SExceptionInfoCDR.UnableToCreateFHIRBundle, e.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
		}
	}
	
	// replaces or appends the _from paging argument in the received query string
	private String add_from(CDRHttpTransactionInstance trans, int from) {
		// A negative offset is clamped to 0.
		if (from < 0) from = 0;
		String qstr = trans.data().httpRq().getQueryString();
		if (qstr != null) {
			// An existing _from value is replaced up to the next "&". Example: "a=1&_from=20&b=2"
			// with 30 gives "a=1&_from=30&b=2".
			int i = qstr.indexOf("_from");
			if (i != -1) {
				 String str = qstr.substring(i);
				 int ii = str.indexOf("&");
				 if (ii == -1) str ="";
				 else str = str.substring(ii);
				 qstr = qstr.substring(0, i) + "_from="+from+""+str;
			}
			else {
				// With no _from present the parameter is appended with "&", so "a=1" gives
				// "a=1&_from=30". Without any query string the result is just "_from=30".
				qstr = qstr + (qstr.indexOf("?") != -1 ? "?" : "&") + "_from="+from; 
			}
		} 
		else qstr = "_from="+from;
		return qstr;
	}
	
	/**
	 * Reads _from, _count and _summary directly from the HTTP request, not from any query string
	 * passed to createElasticQuery. It sets version=true so that Elasticsearch returns document
	 * versions, and stores from and size as strings.
	 */
	private JSONObject startElasticQuery(FHIRInteraction interaction, CDRHttpTransactionInstance trans, FHIRResource resource) throws SException {
		JSONObject main = new JSONObject();
		String[] clientFrom = trans.data().httpRq().getParameterValues("_from");
		lastStart = 0;

		try {
			main.put("version", true);
			if (clientFrom != null && clientFrom.length > 0) {
				lastStart = Integer.parseInt(clientFrom[0]);
				trans.stl().trace("use client '_from' '"+lastStart+"' as page start (from)");
			}
			else {
				trans.stl().trace("use default '0' as page start (from)");
			}
			main.put("from", lastStart+"");
			// Both page sizes come from the resource first, then from the interaction, with
			// defaults of 9999 and 10.
			int maxPageSize = resource == null ? interaction.getAttrValInt("maxPageSize", 9999) : resource.getAttrValInt("maxPageSize", interaction.getAttrValInt("maxPageSize", 9999));
			int defaultPageSize = resource == null ? interaction.getAttrValInt("defaultPageSize", 10) : resource.getAttrValInt("defaultPageSize", interaction.getAttrValInt("defaultPageSize", 10));
			lastCount = defaultPageSize;
			String[] clientCnt = trans.data().httpRq().getParameterValues("_count");

			// _summary=count forces the page size to 0, so Elasticsearch returns the total without
			// any documents.
			String[] summCount = trans.data().httpRq().getParameterValues("_summary");
			if (summCount != null && summCount.length > 0) {
				if (summCount[0].equals("count")) { //ONLY add the total without entries
					trans.stl().trace("received _summary=count - set _count arg to 0");
					clientCnt = new String[] {"0"};
				}
			}

			if (clientCnt != null && clientCnt.length > 0) {
				trans.stl().trace("received client '_count' param with page size :"+clientCnt);
				int cnt = Integer.parseInt(clientCnt[0]);
				// The comparison is strict and nothing is clamped. A _count equal to or above
				// maxPageSize is ignored and the default page size stays. Example: max 9999 with
				// _count=9999 keeps 10.
				if (cnt < maxPageSize) {
					lastCount = cnt;  
					trans.stl().trace("use received client '_count' as pageSize :"+lastCount);
				}
				else {
					trans.stl().notice("received client '_count' param with page size :"+clientCnt+" is > maxPageSize :"+maxPageSize);
				}
			}
			else {
				trans.stl().trace("NO client '_count' parm received - use usedPageSize :"+lastCount);
			}

			main.put("size", lastCount+"");
		} catch (JSONException e) {
			throw new SException(SExceptionInfoCDR.UnableToSetJsonAttr, e.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
		}
		return main;
	}
	
	public int lastCount() { return lastCount; }
	public void lastCount(int i) { lastCount = i;}
	
	/**
	 * Records what the next level of include or revinclude queries needs for one result resource,
	 * in resourceIds keyed by resource type and then by parameter key. A null or empty includes
	 * array only logs a trace.
	 */
	public void extractIncludeIds(CDRHttpTransactionInstance trans, String[] includes, JSONObject fhirResource, Map<String, Map<String, SearchParamInclude>> resourceIds, FHIRIncludes include) throws SException {
		if (includes == null || includes.length <= 0) trans.stl().trace("extractIncludeIds - NO include or revinclude received");
		else {
			String actResultResourceType = (String) trans.jsonValue(fhirResource, "resourceType", true);
			FHIRResource actResultResource = trans.transaction().resourceNN(actResultResourceType);
			String actResultResourceId = (String) trans.jsonValue(fhirResource, "id", true);
			
			trans.stl().trace("extractIncludeIds from :"+actResultResourceType+" actResultResourceId :"+actResultResourceId+" - handle "+include+" :"+SUtil.array2Str(includes));

			if (include.equals(FHIRIncludes.REVINCLUDE) || include.equals(FHIRIncludes.REVINCLUDE_RECURSE)) {
             		// Each value may hold comma-separated "Resource:param" specs. A missing param
             		// part means "*", and a resource of "*" walks every resource type in the
             		// transaction's resource map.
             		for (String ii:includes) {
             			String[] aa = ii.split(",");
             			for (String i:aa) { //format: resource:param
             				String[] args = i.split(":");
             				String resQ;
             				String pQ;
             				boolean inputReceived = false;
             				
             				// A spec with more than one ":", or one that splits into nothing such
             				// as ":", is rejected.
             				if (args.length > 2 || args.length == 0) throw new SException(SExceptionInfoCDR.UnsupportedSearchParam, include+" syntax not supported", trans.actHandlerExecuted().buildCfgHierarchyInfo());
             				resQ = args[0];
             				pQ = args.length > 1 ? args[1] : "*";
             				System.out.println("received REVINCLUDE resource :"+resQ+", param :"+pQ);

             				Iterator<String> itRes = null;
             				
             				if (resQ.equals("*")) itRes = trans.transaction().resourceMap().keySet().iterator();
             				else {List<String> res = new ArrayList<>(); res.add(resQ); itRes = res.iterator(); inputReceived = true;}
             				
             				while (itRes.hasNext()) {
             					String res = itRes.next();
             					FHIRResource resource = trans.transaction().resourceNN(res);

             					Iterator<String> itParams = resource.searchParams().keySet().iterator();
             					while (itParams.hasNext()) {
             						String pstr = itParams.next();
             						SearchParam param = resource.searchParam(pstr);
  
          						   // Only reference parameters whose target resource equals the
          						   // result's type take part, since they point back at the result.
          						   if (param != null && param instanceof SearchParamReference) {
          							   String pres = ((SearchParamReference) param).getAttrVal("resource");
          								
          							   if (!pres.equals(actResultResourceType)) {
          								   trans.stl().trace("resType :"+actResultResourceType+" reference, does NOT match "+pres+" - ignore param :"+param.buildCfgHierarchyInfo());
          								   continue;
          							   }
           							   
       								if (inputReceived || resQ.equals("*") || pres.equals(res)) ; //param pres. can point to a abstract base class (like for Observation) therefore pres can be different than the cfg resource
           							   else {
           								   trans.stl().trace("resType :"+actResultResourceType+", does NOT match "+include+" :"+args[0]+" - ignore param :"+param.buildCfgHierarchyInfo());
           								   continue;
           							   }

       								// The parameter part must be "*" or match the parameter key
       								// exactly.
       								if (pQ.equals("*") || pQ.equals(param.getKey())) ; 
           							   else {
           								   trans.stl().trace("param :"+param.getKey()+", does NOT match "+include+" :"+args[0]+" - ignore param :"+param.buildCfgHierarchyInfo());
           								   continue;
           							   }
           							   
           							   // Revinclude stores the result's own id under the
           							   // referencing type, so that the nested search finds
           							   // resources that point to it.
           							   List<String> list = new ArrayList<>(); list.add(actResultResourceId);
              							   
              							addIncludeParam(trans, resourceIds, include, res, param, list);	//resource for revinclude is given by param resource config (like ListResource->patient:Patient)
          						   }        						   
         						}
             				}
         				}        				
        			} 
      			} 
			else if (include.equals(FHIRIncludes.INCLUDE) || include.equals(FHIRIncludes.INCLUDE_RECURSE)) {
        			for (String ii:includes) {
        				String[] aa = ii.split(",");
        				for (String i:aa) {
        					String[] args = i.split(":");
        					String p;
        					
        					// Include specs are "Type:param". A type other than the result's type
        					// or "*" skips the spec.
        					if (args.length > 2) throw new SException(SExceptionInfoCDR.UnsupportedSearchParam, include+" syntax not supported", trans.actHandlerExecuted().buildCfgHierarchyInfo());

                            if (!actResultResourceType.equals(args[0])) {
                            		if (!args[0].equals("*")) {
                            			trans.stl().trace("resType :"+actResultResourceType+", does NOT match "+include+" :"+args[0]);
                            			continue;
                            		}
                            		else trans.stl().trace("resType :"+actResultResourceType+", does match "+include+" :"+args[0]);
    	                    }
                            
                            // With no parameter part, every configured search parameter of the
                            // result's type is considered. A named parameter that is not
                            // configured makes the include fail.
                            p = args.length > 1 ? args[1] : "*";
                            
                            Iterator<String> itParams = null;
                            
                            if (p.equals("*")) itParams = actResultResource.searchParams().keySet().iterator();
                            else {List<String> params = new ArrayList<>(); params.add(p); itParams = params.iterator();}
    
                            while (itParams.hasNext()) {
    	                        String pstr = itParams.next();
    	                        SearchParam param = actResultResource.searchParam(pstr);
    
    	                        if (param == null) {
    	                          throw new SException(SExceptionInfoCDR.UnsupportedSearchParam, "not configured param '"+pstr+"' not accepted in "+include+"", trans.actHandlerExecuted().buildCfgHierarchyInfo());
    	                        }
    	                        
        					   if (param instanceof SearchParamReference) {
        						   String pres = ((SearchParamReference) param).getAttrVal("resource");
        						   // Reference values are read from the result resource itself and
        						   // stored under the referenced type, which the parameter's
        						   // resource attribute names. Parameters with no values are
        						   // skipped.
        						   List<String> list = CDRUtil.readReferenceValue(trans, actResultResource, param.getKey(), fhirResource);
        						   trans.stl().debug("extracted include references for resource '"+pres+"' and param '"+param.getKey()+"' "+list);
        						   if (list.size() == 0) continue;
        						   
        						   addIncludeParam(trans, resourceIds, include, pres, param, list);
        					   }        						   
    					    }
        				}
        			}
			}
        	else throw new SException(SExceptionInfoCDR.UnexpectedError, "NO known include enum", trans.actHandlerExecuted().buildCfgHierarchyInfo());	
		}
	}
	
	/**
	 * Creates the inner map for a type on first use. A new parameter entry keeps the given list,
	 * and an existing entry only gains values it does not yet hold, so repeated results do not
	 * duplicate ids.
	 */
	private void addIncludeParam(CDRHttpTransactionInstance trans, Map<String, Map<String, SearchParamInclude>> resourceIds, FHIRIncludes include, String resourceKey, SearchParam param, List<String> list) {
		Map<String, SearchParamInclude> pMap = resourceIds.get(resourceKey);
		if (pMap == null) {
			pMap = new HashMap<>();
			resourceIds.put(resourceKey, pMap);
		}
		SearchParamInclude pi = pMap.get(param.getKey());
		if (pi == null) {
			trans.stl().trace("addIncludeParam '"+param.getKey()+"' for resource '"+resourceKey+"' with value :"+list);
			pi = new SearchParamInclude(param, list, include);
			pMap.put(param.getKey(), pi);
		}
		else {
			for (String i:list) {
				if (!pi.refs.contains(i)) {
					trans.stl().trace("addIncludeParam '"+param.getKey()+"' for resource '"+resourceKey+"' with value :"+i);
					pi.refs.add(i);
				}
			}
		}
	}

	/**
	 * Passed to every addToQuery call. It is set to true only on the per-type instances that
	 * addQueryIncludeIds creates.
	 */
	private boolean forceOr = false; //extract include handling - always add "OR" for query segment - even is "AND" or other logic is configured! 
	
	/**
	 * For each resource type in resourceIds it builds a nested query, runs it, appends unseen
	 * results to entries, and collects the next level of includes. actResourceIDs is shared across
	 * all levels; it holds the ids of added resources and also revinclude query keys, and it stops
	 * duplicates and cycles. An empty or null map ends the recursion.
	 */
	public void addQueryIncludeIds(CDRHttpTransactionInstance trans, Map<String, Map<String, SearchParamInclude>> resourceIds, JSONArray entries, Set<String> actResourceIDs, int recurseCnt, FHIRIncludes includes) throws SException {
		if (resourceIds != null && resourceIds.size() != 0) {
			// More levels than maxRecurseCnt (default 10) cause a failure instead of a silently
			// shortened result.
			if (recurseCnt > trans.rqInfo().interaction().getAttrValInt("maxRecurseCnt", 10)) {
				throw new SException(SExceptionInfoCDR.CDRProcessingFailed, "maxRecurseCnt hit :"+recurseCnt+" - configure "+trans.rqInfo().interaction().buildCfgHierarchyInfo(), trans.actHandlerExecuted().buildCfgHierarchyInfo());
			}
				
			trans.stl().startPart(getClass(), "addQueryIncludeResources");

			try {
				Iterator<String> it = resourceIds.keySet().iterator();

				while (it.hasNext()) {
					String res = it.next();
					trans.stl().trace("handle include resource : "+res);
					Map<String, Map<String, SearchParamInclude>> includeIds = new HashMap<>(); //used to collect all includes for nested query requests
					FHIRResource resource = trans.transaction().resourceNN(res);
					ElasticQueryUtil util = new ElasticQueryUtil(); 
					util.forceOr = true;//extract include handling - always add "OR" for query segment - even is "AND" or other logic is configured! 
					 
					// _summary and _elements are copied into the nested query. Example: "true" and
					// "id" give "_summary=true&_elements=id".
					String sum = trans.data().httpRq().getParameter("_summary"); //carry over summary to the internal query
					String elems = trans.data().httpRq().getParameter("_elements"); //carry over elemements to the internal query

					String queryStr = null;
					if (sum != null && sum.length() > 0) {
						queryStr = "_summary="+sum;
					}
					
					if (elems != null && elems.length() > 0) {
						queryStr = (queryStr == null ? "_elements="+elems : queryStr+"&_elements="+elems);
					}

					trans.stl().trace("handle include base queryStr : "+queryStr);
					  
					FHIRIncludes usedIncludeMarker = null;
					String[] includesRecursive = null;
					
					if (includes.equals(FHIRIncludes.INCLUDE) || includes.equals(FHIRIncludes.INCLUDE_RECURSE)) {
						//avoid to add al IDs to query
						queryStr = buildIncludeQueryStr(trans, resourceIds, actResourceIDs, queryStr, res);
						if (queryStr == null) {
							trans.stl().trace("NO params added - do not execute "+includes+" query");
							// Reached only when every referenced id of this type is already in the result.
							continue; //skip this resource type - no more resource of this type to include
						}
						
						// Deeper levels are driven only by the request's _include:recurse values.
						// When that parameter is absent the array stays null, and
						// extractIncludeIds then adds nothing.
						usedIncludeMarker = FHIRIncludes.INCLUDE_RECURSE;
						includesRecursive = trans.data().httpRq().getParameterValues("_include:recurse");
					}
					
					// For revinclude the nested query may start empty. RETURN_EMTPY then returns
					// main without building the filter, so the reference segments added below end
					// up in the same filter before buildQuery runs.
					if (queryStr == null) queryStr = "";
					
					JSONObject main=null;
					FHIRResource resOrg = trans.rqInfo().resource();
					try {
						// The request's resource is restored in finally, so the outer request
						// keeps its resource even when building the nested query fails.
						trans.rqInfo().resource(resource); //target resource for nested query
  						main = util.createElasticQuery(trans, resource, queryStr, (includes.equals(FHIRIncludes.REVINCLUDE) || includes.equals(FHIRIncludes.REVINCLUDE_RECURSE)) ? ElasticQueryNOParamRsp.RETURN_EMTPY : ElasticQueryNOParamRsp.TRY_MATCH);
  						// startElasticQuery took _from from the outer request, so the nested
  						// search is reset to start at its first hit.
  						main.put("from", "0");					
  						// The outer page size does not apply either, so the configured maximum is used.
  						main.put("size", resource.getAttrValInt("maxPageSize", trans.rqInfo().interaction().getAttrValInt("maxPageSize", 9999))+"");
					} catch (JSONException e1) {
						throw new SException(SExceptionInfoCDR.UnableToCreateElasticQuery, e1.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e1);
					}
					finally {
						trans.rqInfo().resource(resOrg);
					}
					
					if (includes.equals(FHIRIncludes.REVINCLUDE) || includes.equals(FHIRIncludes.REVINCLUDE_RECURSE)) {
						usedIncludeMarker = FHIRIncludes.REVINCLUDE_RECURSE;
						includesRecursive = trans.data().httpRq().getParameterValues("_revinclude:recurse");
	
						boolean paramAdded = false;
						Map<String, SearchParamInclude> params = resourceIds.get(res);

						Iterator<String> itp = params.keySet().iterator();
						while (itp.hasNext()) {
							String paramKey = itp.next();	
							SearchParamInclude sp = params.get(paramKey);
							trans.stl().trace("handle param "+sp.param.buildCfgHierarchyInfo());
							
							if (sp.refs.size() > 0) {
								// The key combines type, termKeys, parameter key and the refs list
								// text. Once recorded in actResourceIDs, the same reverse lookup
								// is not repeated at deeper levels.
								String pkey = res+sp.param.getAttrVal("termKeys")+paramKey+":"+sp.refs;
								if (actResourceIDs.contains(pkey)) {
									trans.stl().trace("search param already in result - skip : "+pkey);
									continue;
								}
								
								actResourceIDs.add(pkey);
								paramAdded = true;
								
								sp.param.addToQuery(trans, main, sp.refs.toArray(new String[sp.refs.size()]), util.filter, false, util.forceOr);
							}
						}
						
						// The search is skipped when every reference parameter for this type was
						// already queried or had no refs.
						if (!paramAdded) {
							trans.stl().trace("NO params added - do not execute "+includes+" query");
							continue;
						}
						
						try {
							main = util.filter.buildQuery(main, true);
						} catch (JSONException e) {
							throw new SException(SExceptionInfoCDR.UnableToCreateElasticQuery, e.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
						}
					}
					
					// Sends the nested query to the _search endpoint for the target resource
					// through the executing CDRHttpBaseHandler, then parses the response text as
					// JSON.
					String rsp = ((CDRHttpBaseHandler) trans.executedHandler(CDRHttpBaseHandler.class)).readFromElastic(trans.elasticActiveWSE(resource, "_search"), trans.stl(), main, null);
					JSONObject elasticJson = trans.jsonValueCreate(rsp);
					
					try {//for the next step, we dont care if the total does not reflect the page limitations
						JSONObject hits = (JSONObject) elasticJson.get("hits", false);
						if (hits != null) {
							JSONArray allhits = (JSONArray) hits.get("hits", false);
							if (allhits != null) {
								int total = extractTotal(hits);
								trans.stl().debug("having total '"+total+"' - and "+allhits.length()+" entries in page");
								for (int i=0; i < allhits.length(); i++) {
									JSONObject fhirRes = CDRUtil.toFHIRresourceEntry((JSONObject) allhits.get(i), trans, false);
									String id = (String) trans.jsonValue((JSONObject) trans.jsonValue(fhirRes, "resource", true), "id", true);
									// Ids already in the result are skipped, so each resource id
									// is appended once across all levels.
									if (actResourceIDs.contains(id)) {
										trans.stl().trace("resource already in result - skip : "+res+"/"+id);
										continue;
									}
									
									trans.stl().trace("add resource : "+res+"/"+id);
									entries.put(fhirRes);
									// Includes are collected into this level's includeIds and
									// handled by the recursive call after the whole page has been
									// processed.
									util.extractIncludeIds(trans, includesRecursive, (JSONObject) fhirRes.get("resource"), includeIds, usedIncludeMarker);
									actResourceIDs.add(id);
								}
								
								// The recursion runs on the same per-type instance with
								// recurseCnt+1. An empty includeIds returns at once.
								util.addQueryIncludeIds(trans, includeIds, entries, actResourceIDs, recurseCnt+1, includes);
							}
						}
					}
					catch (JSONException e) {
						throw new SException(SExceptionInfoCDR.UnableToSetJsonAttr, e.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
					}
				} 
			}
			finally {	trans.stl().stopActPart(); }
		}

	}
	
	/**
	 * Gathers the ids from all reference parameters of one type, as returned by
	 * CDRUtil.remvoeResourceFromID. It drops ids already in the result and duplicates, then
	 * appends "_id=" with SUtil.list2Str of the ids to the base string. It returns null when no id
	 * remains.
	 */
	private String buildIncludeQueryStr(CDRHttpTransactionInstance trans, Map<String, Map<String, SearchParamInclude>> resourceIds, Set<String> actResourceIDs, String queryStr, String res) throws SException {
		Map<String, SearchParamInclude> params = resourceIds.get(res);
		Iterator<String> itp = params.keySet().iterator();
		List<String> idsN = new ArrayList<>(); //we need real ids to make sure we do not ask for existing resource
		
		//add all include references that miss in the result set fo the resource!
		while (itp.hasNext()) {
			SearchParamInclude sp = params.get(itp.next());
			
			Iterator<String> iti = CDRUtil.remvoeResourceFromID(res, sp.refs).iterator();
			while (iti.hasNext()) {
				String key = iti.next();
				if (actResourceIDs.contains(key)) {
					trans.stl().trace("resource already in result - skip : "+res+"/"+key);
					continue;
				}
				
				trans.stl().trace("add included resource ID for query : "+res+"/"+key);
				
				if (!idsN.contains(key)) idsN.add(key);
			}
			
		}

		if (idsN.size() == 0) {
			trans.stl().debug("NO include ids found for resource : "+res);
			return null;
		}

		queryStr = queryStr == null ? "_id="+SUtil.list2Str(idsN) : queryStr+"&"+"_id="+SUtil.list2Str(idsN);
		return queryStr;
	}
	
	/**
	 * Accepts hits.total either as an object carrying "value" or as a plain number.
	 */
	private static int extractTotal(JSONObject hits) throws JSONException {
		int total = 0;
		Object obj = hits.get("total");
		if (obj instanceof JSONObject) {
			total = ((JSONObject) obj).getInt("value");
		}
		else {
			total = Integer.parseInt(obj+"");
		}
		return total;
	}

	/**
	 * Holds one include parameter, the ids or references collected for it, and the include kind.
	 * The outer class reads and extends refs directly.
	 */
	public class SearchParamInclude {		
		private List<String> refs;
		private SearchParam param;
		private FHIRIncludes include;
		
		public SearchParamInclude(SearchParam param, List<String> refs, FHIRIncludes include) {
			this.param = param;
			this.refs = refs;
			this.include = include;
		}
	}
}
