/*
 * Serves the FHIR CodeSystem lookup operation and passes every other operation to the parent
 * handler. A lookup reads its inputs from request parameters. It fetches up to 10000 stored code
 * systems whose identifier value equals the system parameter, from the transaction's cache
 * provider when one holds them, otherwise from an Elasticsearch search whose result is then
 * cached. It narrows them by version and active status to a single code system, finds the
 * requested concept in it and writes a FHIR Parameters resource with status 200. A missing code
 * system or concept, or an ambiguous selection, ends in an SException.
 */
package com.lanbelor.cdr.handler;

import com.lanbelor.cache.entry.ObjectCacheEntry;
import com.lanbelor.cdr.resource.FHIRInteraction;
import com.lanbelor.cdr.resource.FHIRResource;
import com.lanbelor.cdr.resource.params.SearchParamTerm;
import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.CDRResourceOperationInfo;
import com.lanbelor.cdr.util.ElasticQueryUtil;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CSVSHandler extends CDRHttpHandler {

	
	@Override
	public HandlerTerminationCondition operation(CDRHttpTransactionInstance trans, CDRResourceOperationInfo.CDRRestOperation operation, FHIRInteraction operationInteraction, FHIRResource resource) throws SException {
		// Only lookup is handled here; a lookup with no resource, or on any resource other than
		// CodeSystem, throws NotSupportedOrActivated instead of reaching the parent.
		if (operation.equals(CDRResourceOperationInfo.CDRRestOperation.lookup)) {
			if (  (resource != null) && (resource.getKey().equals("CodeSystem")) ) {
				csLookup(trans, operation, operationInteraction, resource);	
				// CONTINUE is returned only after csLookup has written the response; any failure
				// inside it propagates as SException.
				return HandlerTerminationCondition.CONTINUE;
			} else throw new SException(SExceptionInfo.NotSupportedOrActivated, operation + " only supported for CodeSystem resource", handler().buildCfgHierarchyInfo());
		}
		else return super.operation(trans, operation, operationInteraction, resource);
	}

	private void csLookup(CDRHttpTransactionInstance trans, CDRResourceOperationInfo.CDRRestOperation operation, FHIRInteraction operationInteraction, FHIRResource resource) throws SException {
		//TODO check if we know only on version of CS --> to have cacheable data
		// Parameters: coding or code, 
		// coded0 <Coding>
		// date <date>
		// display <string>
		// displayLanguage <code>
		// properties <code>

		String code =  (String) getMapValue(trans, "code", true);
		String display =  (String) getMapValue(trans, "display", true);
		String content =  (String) getMapValue(trans, "content", true);
		String version =  (String) getMapValue(trans, "version", true);
		// Each value is the first value of its request parameter, or null when the parameter is
		// absent.
		String coding =  (String) getMapValue(trans, "coding", true);
		
		//TODO add POST handling for coded0
		String date =  (String) getMapValue(trans, "date", true);
		//TODO add properties
		String displayLanguage = (String) getMapValue(trans, "displayLanguage", true);
				
		// getCS requires the system parameter and returns either the cached list or the
		// Elasticsearch hits for it.
		List<JSONObject> csList  = this.getCS(trans, operation, operationInteraction, resource);
		
		// This is the only point where csList can be empty, because each filter below returns its
		// input unchanged when nothing matches; that is what lets csList.get(0) below rely on at
		// least one element.
		if (csList.size()==0)
			throw new SException(SExceptionInfoCDR.RequestedResourceNotFound, "no codeSystem found", this.handler().buildCfgHierarchyInfo());
		
		// Version narrows first, then date (any date value throws NotImplemented), then status.
		// Example: three code systems with versions 1, 2 and 2, version=2, and only one of the
		// version-2 entries active, leaves exactly one.
		csList = this.filterVersion(csList, version, trans);
		csList = this.filterDate(csList, date, trans);
		csList = this.filterActive(csList, trans);
		
		// Two or more survivors, for example two active entries and no version parameter, cannot
		// be told apart and end the request with Conflict.
		if (csList.size()>1) 
			throw new SException(SExceptionInfoCDR.Conflict, "unable to select unique codeSystem", this.handler().buildCfgHierarchyInfo());
		
		JSONObject rsp = this.filterCodeAndCreateRsp(trans, code, display, content, coding, displayLanguage, csList.get(0));
		
		// A null response means the code system has no concept array, no concept matched, or none
		// of code, display and content was given.
		if (rsp==null)
			throw new SException(SExceptionInfoCDR.RequestedResourceNotFound, "code not found in code system", this.handler().buildCfgHierarchyInfo());
		
		writSearchResponse(trans, 200, "FHIR codeSystem lookup operation succeeded", rsp);

	}
	
	/**
	 * Scans the concept array in order and stops at the first hit, using only the first non-null
	 * criterion: code if given, else display, else content. For example, code=A with display=B
	 * ignores B entirely. The result holds resourceType Parameters and up to three parameter
	 * entries (name, version and display), each omitted when its source value is missing.
	 */
	private JSONObject filterCodeAndCreateRsp(CDRHttpTransactionInstance trans, String code, String display, String content, String coding, String displayLanguage, JSONObject codeSystem) throws SException {
		JSONArray concepts = (JSONArray) trans.jsonValue(codeSystem, "concept", false);
		if (concepts==null) 
			return null;
		JSONObject conceptUsed = null;
		for (int i=0; i<concepts.length(); i++) {
			JSONObject concept = (JSONObject) trans.jsonValueAtIndex(concepts, i);
			if (code!=null) {
				String codeV =  (String) trans.jsonValue(concept,"code", false);
				if ( (codeV!=null) && (codeV.equals(code)) ) {
					conceptUsed = concept;
					break;
				}
			} else if (display!=null) {
				String d =  (String) trans.jsonValue(concept,"display", false);
				if ( (d!=null) && (d.equals(display)) ) {
					conceptUsed = concept;
					break;
				}
				
			} else if (content!=null) {
				// Content matching tests the concept's whole JSON text, so it can hit keys and
				// nested values as well as the display. Pattern.quote makes the content literal,
				// so content a.b matches only the text a.b and not axb.
				String d=concept.toString();
				if (d.matches(".*" + Pattern.quote(content) + ".*")) {				
					conceptUsed = concept;
					break;
				}
				
			}
		}
		
		if (conceptUsed==null) return null;
		
		// build response Params
		JSONObject obj = new JSONObject();
		trans.jsonValuePut(obj, "resourceType", "Parameters");
		
		Object name =  trans.jsonValue(codeSystem, "name", false);
		// TS_name is used only when the code system has no name value.
		if (name==null) name =  trans.jsonValue(codeSystem, "TS_name", false);
		
		this.addParam(obj, trans, "name", name);
		this.addParam(obj, trans, "version", trans.jsonValue(codeSystem, "version", false));
		this.addParam(obj, trans, "display", trans.jsonValue(conceptUsed, "display", false)); // content ?

		return obj;
	}

	/**
	 * Appends an object with name and valueString to obj's parameter array; a null value adds
	 * nothing, so a response whose three values are all missing has no parameter entry at all.
	 */
	private void addParam(JSONObject obj, CDRHttpTransactionInstance trans, String name, Object value) throws SException {
		if  (value==null) return;	
		JSONObject param = new JSONObject();
		trans.jsonValuePut(param, "name", name);
		trans.jsonValuePut(param, "valueString", value);
		trans.jsonValueAppend(obj, "parameter", param);
	}

	/**
	 * Keeps code systems whose version equals the requested one exactly. With no version
	 * parameter, or when none match, the whole input list comes back. A request for version 3
	 * against versions 1 and 2 is therefore answered from both, and fails at the uniqueness check
	 * unless status narrows them to one.
	 */
	private List<JSONObject> filterVersion(List<JSONObject> csList, String version, CDRHttpTransactionInstance trans) throws SException {
		if (version==null) {
			trans.stl().debug("filterVersion - no filter for cersion received");
			return csList;
		}
		List<JSONObject> newL = new ArrayList<JSONObject>();
		for (JSONObject jo : csList ) {
			String v =  (String) trans.jsonValue(jo, "version", false);
			if ( (v!=null) && (v.equals(version)) ) {
				trans.stl().debug("filterVersion - use matching CS :" + trans.jsonValue(jo, "id", true));
				newL.add(jo);
			}
		}

		if (newL.size()>0) return newL;
		trans.stl().notice("filterVersion - no matching version found - ignore version filter");
		return csList;
	}
	
	/**
	 * Accepts only a null date; any date value ends the lookup with NotImplemented before status
	 * filtering runs.
	 */
	private List<JSONObject> filterDate(List<JSONObject> csList, String date, CDRHttpTransactionInstance trans) throws SException {
		if (date!=null) 
			throw new SException(SExceptionInfoCDR.NotImplemented, "filterDate", this.handler().buildCfgHierarchyInfo());
		
		return csList;
	}
	
	/**
	 * Keeps entries whose status is active in any letter case. When none are active, the input
	 * list is returned unchanged, so inactive code systems still answer a lookup if they are all
	 * there is.
	 */
	private List<JSONObject> filterActive(List<JSONObject> csList, CDRHttpTransactionInstance trans) throws SException {
		List<JSONObject> newL = new ArrayList<JSONObject>();
		for (JSONObject jo : csList ) {
			String v =  (String) trans.jsonValue(jo, "status", false);
			if ( (v!=null) && (v.equalsIgnoreCase("active")) ) {
				trans.stl().debug("filterActive - use matching CS :" + trans.jsonValue(jo, "id", true));
				newL.add(jo);
			}
		}
		if (newL.size()>0) return newL;
		trans.stl().debug("filterActive - no active code system found");
		return csList;
	}	

	/**
	 * Reads the servlet parameter map, whose values are String arrays; a plain String value is
	 * also accepted and returned as is. A missing key or an empty array yields null. With single
	 * set, only the first value is returned, so system=a&system=b gives a.
	 */
	private Object getMapValue(CDRHttpTransactionInstance trans, String key, boolean single) {
		Object o = trans.data().httpRq().getParameterMap().get(key);
		if (o instanceof String) return o;
		
		String[] v = (String[]) o;
		if  (v==null) return null;
		if  (v.length==0) return null;
		if (single) return v[0];
		return v;
	}

	private List<JSONObject> getCS(CDRHttpTransactionInstance trans, CDRResourceOperationInfo.CDRRestOperation operation, FHIRInteraction operationInteraction, FHIRResource resource) throws SException {
		try {
			// The log part opened here is closed in the finally block, so it closes on every exit:
			// the cache return, the early returns on missing hits, and thrown exceptions.
			trans.stl().startPart(this.getClass(), "lookupCodeSystem");
			
			List<JSONObject> csList = new ArrayList<JSONObject>();
			
			String system = (String) getMapValue(trans, "system", true);
			trans.stl().trace("start to lookup cs :"+ system);
			
//TODO add POST handling
			if (system==null) throw new SException(SExceptionInfoCDR.MandatoryAttributeMissing, operation.toString() + "'system'", this.handler().buildCfgHierarchyInfo());

			// Without a cache provider, every lookup goes to Elasticsearch; with one, a cached
			// list for the same system string is returned directly and nothing is queried.
			if ((trans.transaction().cacheProvider() == null)) {
				trans.stl().warn("no cache provider configured - unable to cache codeSystem lookup");
			} else {
				List<JSONObject> list = (List<JSONObject>) trans.transaction().cacheProvider().get(system, trans.stl());
				if (list != null) {
					trans.stl().trace("return cs '" + system + "' list from memory");
					return list;
				}
				trans.stl().trace("cs '"+ system +"' not found in memory - request from elastic");
			}
//TODO if not found - abort or absenthadngleing 
			// STEP - get ready Elastic-Query
			trans.stl().trace("start cs '"+ system + "' lookup from elastic");
			ElasticQueryUtil util = new ElasticQueryUtil();
			// The query asks for up to 10000 hits starting at the first, which caps the returned
			// list at that many code systems.
			JSONObject main = util.createElasticQuery(trans, resource, "_from=0&_count=10000", ElasticQueryUtil.ElasticQueryNOParamRsp.RETURN_EMTPY);

			SearchParamTerm sf = new SearchParamTerm();
			// The term filter compares the system value exactly against the keyword subfield of
			// identifier.value, so case and whitespace must match.
			sf.setAttribute("termKeys", "identifier.value.keyword");
			
			sf.addToQuery(trans, main, new String[] {system}, util.filter(), false, false);

			JSONObject query = null;
				
			try {
				// A JSONException while building the query is rethrown as
				// UnableToCreateElasticQuery.
				query = util.filter().buildQuery(main, false);
			} catch (JSONException e1) {
				throw new SException(SExceptionInfoCDR.UnableToCreateElasticQuery, e1.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e1);
			}
						
			String rsp = readFromElastic(trans.elasticActiveWSE(resource, "_search"), trans.stl(), query, null);
			// {"hits": {"hits": [{"_index": "cds.cda2fhir", "_type": "cs", "_id": "cds.cda2fhir-cs-2.16.840.1.113883.1.11.19660", "_score": 5.7938375, "_source": { .. entry as returned
			JSONObject elasticJson = trans.jsonValueCreate(rsp);
//TODO add error handling
			try {
				// A response without hits or hits.hits returns the empty list before the caching
				// step, so that outcome is searched again next time; csLookup then reports it as
				// not found.
				JSONObject hits = (JSONObject)elasticJson.get("hits", false);
				if (hits == null)
					return csList;
				
				JSONArray allhits = (JSONArray)hits.get("hits", false);
				if (allhits == null)  
					return csList;
				
				for (int i=0 ; i<allhits.length(); i++) {
					// Only each hit's _source document is kept; index, id and score are dropped.
					JSONObject source = (JSONObject)((JSONObject)allhits.get(i)).get("_source");
					csList.add(source);
				}	
			} catch (JSONException e) {
				throw new SException(SExceptionInfoCDR.UnableToSetJsonAttr, e.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
			}
			
			// A hits array that is present but empty is still added to the cache under the system
			// key, as an empty list.
			if (trans.transaction().cacheProvider() != null)
				trans.transaction().cacheProvider().add(new ObjectCacheEntry(system, csList), trans.stl());
			return csList;
		} finally {
			trans.stl().stopActPart();
		}
	}

}
