/*
 * Wraps each value part in an Elasticsearch query_string clause, with an optional default field
 * taken from "tmpTerm" or "default_field". Values containing a comma, when not negated, place
 * their parts in one shared should array, added after all values. Every other part becomes a must
 * clause, or a must_not clause when isNot is set.
 */
package com.lanbelor.cdr.resource.params;

import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.ElasticFilter;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONObject;

public class SearchParamQueryString extends SearchParam {
	private static final long serialVersionUID = 1L;

	@Override
	public void addToQuery(CDRHttpTransactionInstance trans, JSONObject main, String[] values, ElasticFilter filter, boolean isNot, boolean forceOr) throws SException {
		trans.stl().debug("add query string " + buildCfgHierarchyInfo() + " for type :" + trans.rqInfo().resourceType() + ", and values :" + SUtil.array2Str(values));
		JSONArray should = null;
		// Neither attribute is required; when both are absent, the clause carries only the query
		// text.
		String default_field = getAttrVal("tmpTerm");
		if (default_field==null){
			default_field = getAttrVal("default_field");
		}
		for (String val : values) {
			boolean must = true;
			// Under isNot a comma produces separate must_not clauses rather than alternatives.
			if (!isNot && val.indexOf(",")!=-1) {
				if (should==null){
					should = new JSONArray();
				}
				must = false;
				trans.stl().debug("having match SHOULD query value :" + val);				
			}  else {
				trans.stl().debug("having match MUST query value :" + val);				
			}
			String [] parts = SUtil.str2Array(val);
			for (String part: parts) {
				trans.stl().debug("having query string value :" + part);				
				JSONObject query = new JSONObject();
				JSONObject queryStr = new JSONObject();
				trans.jsonValuePut(query, "query_string", queryStr);
				trans.jsonValuePut(queryStr, "query", part);
				if (default_field!=null) {
					trans.jsonValuePut(queryStr, "default_field", default_field);
				}
				if (must) {
					if (isNot) {
						filter.addToMustNot(query);
					} else {
						filter.addToMust(query);
					}
				} else {
					should.put(query);
				}
			}
		}
		// One should array for the whole call, added only when some value contained a comma.
		if (should!=null){
			filter.addShould(should);
		}
		
	}
}
