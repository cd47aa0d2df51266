/*
 * A search parameter whose addToQuery adds no clause, so its values leave the filter and the main
 * query unchanged.
 */
package com.lanbelor.cdr.resource.params;

import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.ElasticFilter;
import com.lanbelor.exception.SException;
import com.lanbelor.json.JSONObject;

public class SearchParamIgnore extends SearchParam{
	private static final long serialVersionUID = 1L;

	@Override
	public void addToQuery(CDRHttpTransactionInstance trans, JSONObject main, String[] values, ElasticFilter filter, boolean isNot, boolean forceOr) throws SException {
		
	}
}
