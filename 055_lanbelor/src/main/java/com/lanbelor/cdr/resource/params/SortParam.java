/*
 * Adds one sort entry per value to the filter, using each value as the field name and the
 * configured order, default asc, for all of them. Entries are appended in the order the values
 * arrive; isNot and forceOr have no effect.
 */
package com.lanbelor.cdr.resource.params;

import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.ElasticFilter;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.json.JSONObject;

public class SortParam extends SearchParam {
	private static final long serialVersionUID = 1L;

	@Override
	public void addToQuery( CDRHttpTransactionInstance trans, JSONObject main, String[] values, ElasticFilter filter, boolean isNot, boolean forceOr ) throws SException {
		trans.stl().debug("add FixedSortParam to query "+this.buildCfgHierarchyInfo()+" for type :"+trans.rqInfo().resourceType()+", and values :"+SUtil.array2Str(values));
		for ( String s : values ) {
			String order = this.getAttrVal("order","asc");
			trans.stl().debug("having sort field :"+s+", order :"+order);
			JSONObject sort = new JSONObject();
			// Value "date" with no order configured gives the sort entry date "asc".
			trans.jsonValuePut( sort, s, order );				
			filter.addToSort(sort);
		}		
	}
}
