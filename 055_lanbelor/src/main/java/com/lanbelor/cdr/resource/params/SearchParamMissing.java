/*
 * Turns each value into an exists clause on the configured field. A value of "true", in any case,
 * requires the field to be missing and goes to must_not; any other value requires the field to
 * exist. isNot and forceOr are not read.
 */
package com.lanbelor.cdr.resource.params;

import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.ElasticFilter;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.json.JSONObject;

public class SearchParamMissing extends SearchParam {
	private static final long serialVersionUID = 1L;
	@Override
	public void addToQuery(CDRHttpTransactionInstance trans, JSONObject main, String[] values, ElasticFilter filter, boolean isNot, boolean forceOr) throws SException {
		trans.stl().debug("add exists query " + buildCfgHierarchyInfo() + " for type :" + trans.rqInfo().resourceType() + ", and values :" + SUtil.array2Str(values));
		try {
			// "tmpTerm" overrides "termKeys", which must be present when "tmpTerm" is absent.
			String termKeys = getAttrVal("tmpTerm");
			if (termKeys==null){
				termKeys = getAttrValNotNull("termKeys");
			}
			for (String val : values) {
				JSONObject term = new JSONObject();
				trans.jsonValuePut(term, "field", termKeys);
				JSONObject clause = new JSONObject();
				trans.jsonValuePut(clause, "exists", term);
				// For example, "TRUE" adds a must_not exists clause, while "false" or "yes" add a
				// must exists clause.
				if (val.equalsIgnoreCase("true")) {
					trans.stl().debug("having MUST_NOT exists - missing value :" + val);				
					filter.addToMustNot(clause);
				} else {
					trans.stl().debug("having MUST exists - missing value :" + val);				
					filter.addToMust(clause);
				}
			}
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfoCDR.UnableToCreateElasticQuery, e.getMessage(), buildCfgHierarchyInfo(), e);
		}
	}
}
