/*
 * Turns numeric search values into Elasticsearch range clauses on the field named by "termKeys". A
 * value containing a comma, when not negated, adds its parts as alternatives to one shared should
 * array. Any other value adds each part as a must clause, or as a must_not clause when isNot is
 * set. A comparison prefix on a part sets the range bound.
 */
package com.lanbelor.cdr.resource.params;

import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.ElasticFilter;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;

public class SearchParamInt extends SearchParam {
	private static final long serialVersionUID = 1L;
	
	@Override
	public void afterInitCS() throws CodeSystemException {
		// Marks the parameter type as number before the base initialisation runs.
		setAttribute("paramType", "number");
		super.afterInitCS();
	}
	@Override
	public void addToQuery(CDRHttpTransactionInstance trans, JSONObject main, String[] values, ElasticFilter filter, boolean isNot, boolean forceOr) throws SException {
		trans.stl().debug("add int query '" + buildCfgHierarchyInfo() + "' for type :" + trans.rqInfo().resourceType() + ", and dates :" + SUtil.array2Str(values));
		JSONArray should = null;
		try {
			String termKeys = getAttrValNotNull("termKeys");
			for (String val : values) {
				boolean must = true;
				// Commas only produce alternatives when not negated; under isNot every part
				// becomes its own must_not, so a match on any part excludes the document.
				if (!isNot && val.indexOf(",")!=-1) {
					if (should==null){
						should = new JSONArray();
					}
					must = false;
					trans.stl().debug("having int SHOULD query value :" + val);				
				} else {
					trans.stl().debug("having int MUST query value :" + val);				
				}
				String [] parts = SUtil.str2Array(val);
				for (String part: parts) {
					JSONObject range = new JSONObject();
					JSONObject termIn = new JSONObject();
					// Nesting is range -> field from termKeys -> bound, one object per part.
					range.put("range", termIn);
					JSONObject rangeArg = new JSONObject();
					termIn.put(termKeys, rangeArg);
					trans.stl().debug("having date value :" + part);
					// The three-letter prefixes are tested before "gt"/"lt", so "gte5" yields gte
					// 5 rather than gt "e5".
					if (part.startsWith("gte")){
						rangeArg.put("gte", part.substring(3));
					} else if (part.startsWith("lte")) {
						rangeArg.put("lte", part.substring(3));
					} else if (part.startsWith(">=") || part.startsWith("ge")) {
						rangeArg.put("gte", part.substring(2));
					} else if (part.startsWith("<=") || part.startsWith("le")) {
						rangeArg.put("lte", part.substring(2));
					} else if (part.startsWith(">")) {
						rangeArg.put("gt", part.substring(1));
					} else if (part.startsWith("gt")) {
						rangeArg.put("gt", part.substring(2));
					} else if (part.startsWith("<")) {
						rangeArg.put("lt", part.substring(1));
					} else if (part.startsWith("lt")) {
						rangeArg.put("lt", part.substring(2));
					} else {
						// A value without a prefix is an exact match: "7" matches only 7,
						// not the values above it.
						rangeArg.put("gte", part);
						rangeArg.put("lte", part);
					}
					if (must) {
						if (isNot) {
							filter.addToMustNot(range);
						} else {
							filter.addToMust(range);
						}
					} else {
						// Should clauses from every comma value share one array, which is added to
						// the filter once, after the loop.
						should.put(range);
					}
				}
			}
			if (should!=null){
				filter.addShould(should);
			}
		} catch (JSONException e) {
			// JSON building and configuration lookup failures are rethrown as SException with the
			// parameter's configuration path.
			throw new SException(SExceptionInfoCDR.UnableToCreateJsonObj, e.getMessage(), buildCfgHierarchyInfo(), e);
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry, e.getMessage(), buildCfgHierarchyInfo(), e);
		}
	}
}
