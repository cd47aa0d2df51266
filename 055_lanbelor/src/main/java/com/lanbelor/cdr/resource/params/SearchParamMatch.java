/*
 * Builds an Elasticsearch match clause for each value part, on the field named by "tmpTerm" or
 * else by "termKeys". Values containing a comma, when not negated, put their parts into one shared
 * should array, which is added after all values. Every other part becomes a must clause, or a
 * must_not clause when isNot is set.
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

public class SearchParamMatch extends SearchParam {
	private static final long serialVersionUID = 1L;

	@Override
	public void addToQuery(CDRHttpTransactionInstance trans, JSONObject main, String[] values, ElasticFilter filter, boolean isNot, boolean forceOr) throws SException {
		trans.stl().debug("add match query " + buildCfgHierarchyInfo() + " for type :" + trans.rqInfo().resourceType() + ", and values :" + SUtil.array2Str(values));
		JSONArray should = null;
		try {
			// "tmpTerm" takes precedence; "termKeys" is required only when it is absent, and
			// getAttrValNotNull fails otherwise.
			String termKeys = getAttrVal("tmpTerm");
			if (termKeys==null){
				termKeys = getAttrValNotNull("termKeys");
			}
			for (String val : values) {
				boolean must = true;
				// Under isNot a comma does not create alternatives, so each part is excluded
				// separately.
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
					JSONObject term = new JSONObject();
					trans.jsonValuePut(term, termKeys, part);
					JSONObject clause = new JSONObject();
					// Each clause has the form match -> field -> part.
					trans.jsonValuePut(clause, "match", term);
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
			// Added once, so all comma values of one call land in the same should group.
			if (should!=null){
				filter.addShould(should);
			}
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry, e.getMessage(), buildCfgHierarchyInfo(), e);
		}
	}
}
