/*
 * Builds an Elasticsearch multi_match clause for each value part, so one term is searched across
 * several fields at once. The field list comes from the required "termKeys" attribute. Values
 * containing a comma, when not negated, become alternatives in one shared should array. Every
 * other part becomes a must clause, or a must_not clause when isNot is set.
 */
package com.lanbelor.cdr.resource.params;

import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.ElasticFilter;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONObject;

public class SearchParamMatchMulti extends SearchParam{
	private static final long serialVersionUID = 1L;

	@Override
	public void addToQuery(CDRHttpTransactionInstance trans, JSONObject main, String[] values, ElasticFilter filter, boolean isNot, boolean forceOr) throws SException {
		trans.stl().debug("add multi match multi query " + buildCfgHierarchyInfo() + " for type :" + trans.rqInfo().resourceType() + ", and values :" + SUtil.array2Str(values));
		JSONArray should = null;
		try {
			String termKeys = getAttrValNotNull("termKeys");
			for (String val : values) {
				boolean must = true;
				// Under isNot commas do not group, so each part becomes its own must_not clause.
				if (!isNot && val.indexOf(",")!=-1) {
					if (should==null){
						should = new JSONArray();
					}
					must = false;
					trans.stl().debug("having multi match SHOULD query value :" + val);				
				}  else {
					trans.stl().debug("having multi match MUST query value :" + val);				
				}
				String [] parts = SUtil.str2Array(val);
				for (String part: parts) {
					JSONObject term = new JSONObject();
					trans.jsonValuePut(term, "query", part);
					// "termKeys" is split into the fields array, so a single configuration string
					// names every field searched.
					trans.jsonValuePut(term, "fields", SUtil.str2Array(termKeys));
					JSONObject clause = new JSONObject();
					trans.jsonValuePut(clause, "multi_match", term);
					if (must) {
						if (isNot) {
							filter.addToMustNot(clause);
						} else {
							filter.addToMust(clause);
						}
					} else {
						should.put(clause);
					}
				}
			}
			// The should array collects alternatives from all values and is added to the filter
			// only once.
			if (should!=null){
				filter.addShould(should);
			}
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry, e.getMessage(), buildCfgHierarchyInfo(), e);
		}
	}
}
