/*
 * Adds a terms aggregation named codeCounts over the keyword field of the single given value, and
 * marks the transaction as a count aggregation through a cached object. isNot and forceOr are
 * ignored.
 */
package com.lanbelor.cdr.resource.params;

import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.ElasticFilter;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;

public class SearchParamTermAggretation extends SearchParam {
	private static final long serialVersionUID = 1L;	

	@Override
	public void addToQuery( CDRHttpTransactionInstance trans, JSONObject main, String[] values, ElasticFilter filter, boolean isNot, boolean forceOr ) throws SException {
		trans.stl().debug("add aggregation query "+this.buildCfgHierarchyInfo()+" with value :"+SUtil.array2Str(values));
		// Only one field can be aggregated per request; more values are rejected.
		if ( values.length>1 )
			throw new SException(SExceptionInfoCDR.UnsupportedSearchParam,"no multi values support for aggregation",this.buildCfgHierarchyInfo());
		String val = values[0];
		// Stored in the transaction cache so later steps of the same transaction can read the
		// aggregation kind.
		trans.data().storeCachedObject("AGGREGATION_VALUE", "count");
		try {
			trans.stl().debug("build aggregation COUNT query");			
			JSONObject aggr = new JSONObject();
			JSONObject cc = new JSONObject();				
			JSONObject terms = new JSONObject();				
			aggr.put("codeCounts", cc );
			cc.put("terms", terms);				
			// Value "code.coding.code" aggregates on "code.coding.code.keyword".
			terms.put("field", val+".keyword");
			// Requests a bucket count close to the int maximum so the number of distinct terms is
			// not cut down by the size limit.
			terms.put("size", Integer.MAX_VALUE-1 ); 
			filter.addAggregation(aggr);				
		} catch (JSONException e) {
			throw new SException(SExceptionInfoCDR.UnableToCreateJsonObj, e.getMessage(),this.buildCfgHierarchyInfo(),e);
		}			
	}
}
