/*
 * Resolves each search value to resource ids by running a separate search against another resource
 * type, then adds an id-match clause to the current query. The key is split at "." into a resource
 * type and a parameter name, and the "resource" attribute can override the type. For each value,
 * an Elasticsearch query is built on that resource and its own search param fills in the clauses.
 * The query is read back, and a single hit is recorded as "Type/id". The comma-joined ids are then
 * handed to the current resource's search param as one OR'd value.
 */
package com.lanbelor.cdr.resource.params;

import com.lanbelor.cdr.handler.CDRHttpBaseHandler;
import com.lanbelor.cdr.handler.CDRHttpHandler;
import com.lanbelor.cdr.resource.FHIRResource;
import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.ElasticFilter;
import com.lanbelor.cdr.util.ElasticQueryUtil;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;

public class SearchParamIdResolver extends SearchParamMatch {
	private static final long serialVersionUID = 1L;

	@Override
	public void addToQuery(CDRHttpTransactionInstance trans, JSONObject mainOrg, String[] values, ElasticFilter filter, boolean isNot, boolean forceOr) throws SException {
		trans.stl().debug("add SearchParamIdResolver query " + buildCfgHierarchyInfo() + " for type :" + trans.rqInfo().resourceType() + ", and values :" + SUtil.array2Str(values));
		trans.stl().startPart(this.getClass(), "addToQuery");
		try{
			// query the addressed resource for each value and collect the ids of the matching resources
			StringBuffer sb = new StringBuffer();
			// The key needs at least two dot-separated parts, because args[1] is read below; for
			// example, "patient.identifier" gives type "patient" and parameter "identifier".
			String [] args = getKey().split("\\.");
			String resType = args[0];
			// Upper-cases only the first letter, so "patient" becomes "Patient"; the "resource"
			// attribute, when set, replaces this result.
			resType = resType.substring(0, 1).toUpperCase() + resType.substring(1);
			resType = getAttrVal("resource", resType);
			
			for (String value: values) {
				trans.stl().debug("add SearchParamIdResolver resource addressed " + resType  + ", queryArg :" + args[1] + " value :" + value);
				FHIRResource resource = trans.transaction().resourceNN(resType);
				// reresolve id 
				ElasticQueryUtil util = new ElasticQueryUtil();
				// RETURN_NULL makes the utility return null instead of a query, and the check
				// below turns that null into a configuration exception.
				JSONObject main = util.createElasticQuery(trans, resource, args[1] + "=" + value + "&_count=9999", ElasticQueryUtil.ElasticQueryNOParamRsp.RETURN_NULL);
				if (main==null) {
					throw new SException(SExceptionInfoCDR.ConditionalAttributesQueryNotConfigured, "NO query performed",buildCfgHierarchyInfo());
				}
				SearchParamBase searchParam = resource.searchParam(args[1]);
				// The addressed resource's own search param adds its clauses to the sub-query's
				// filter, so the matching rules are those of that resource.
				searchParam.addToQuery(trans, main, values, util.filter(), false, false);
				//query with addressed parameter in right resource
				String rsp =((CDRHttpBaseHandler) trans.executedHandler(CDRHttpHandler.class)).readFromElastic(trans.elasticActiveWSE(resource, "_search"), trans.stl(), main, null);
				JSONObject elasticJson = trans.jsonValueCreate(rsp); 
				JSONObject hits = (JSONObject) trans.jsonValue(elasticJson, "hits", false);
				if (hits != null) {
					JSONArray allhits = (JSONArray) trans.jsonValue(hits, "hits", false);
					if (allhits != null) {
						// Zero hits only logs and contributes no id; more than one hit throws,
						// because a single value must resolve to exactly one resource.
						if (allhits.length()==0){
							trans.stl().info("NO result found");	
						} else {
							if (allhits.length()>1){
								throw new SException(SExceptionInfoCDR.IDMissmatchResourceUrl, "found more than one result for id resolver " + allhits.length() + " hits - for " + trans.data().httpRq().getQueryString(), buildCfgHierarchyInfo());	
							} else {
								try {
									String id = (String) trans.jsonValue((JSONObject) allhits.get(0), "_id", true);
									// Each id is followed by a comma, which is trimmed after the
									// loop; two values resolving to a and b give
									// "Patient/a,Patient/b".
									sb.append(resType + "/" + id + ",");	
								} catch (JSONException e) {
									throw new SException(SExceptionInfoCDR.UnableToSetJsonAttr, e.getMessage(), buildCfgHierarchyInfo(), e);
								} 
							}
						}	
					} else {
						trans.stl().info("NO result found");
					}	
				} else {
					trans.stl().info("NO result found");
				}
			}
			// The target parameter name comes from the "param" attribute and falls back to the
			// key's second part.
			SearchParamBase param = trans.rqInfo().resource().searchParam(getAttrVal("param",args[1]));
			String ids = sb.toString();
			if (sb.length() > 0) {
				ids = ids.substring(0,sb.length()-1);
			}
			trans.stl().debug("add resourceID mapping query with match ids :" + ids);	
			// All ids go in as one comma-joined value with forceOr true; when nothing resolved,
			// the string passed is empty.
			param.addToQuery(trans, mainOrg, new String[]{ids}, filter, false, true);
		} finally {
			// Closes the timing part opened before the try, also when an exception leaves the
			// loop.
			trans.stl().stopActPart();
		}
	}
	public static void main(String[] args) {
		// Prints 2, the number of parts "AA.BBB" yields when split on the escaped dot.
		System.out.println("AA.BBB".split("\\.").length);
	}
}
