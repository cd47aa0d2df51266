/*
 * Builds exact-match term clauses on the configured termKeys field for each value, negated through
 * mustNot when isNot is set. A value containing commas is split into alternatives that go into one
 * shared should group, which is added to the filter after all values; forceOr is not used.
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

public class SearchParamTerm extends SearchParam {
	private static final long serialVersionUID = 1L;

	@Override
	public void addToQuery( CDRHttpTransactionInstance trans, JSONObject main, String[] values, ElasticFilter filter, boolean isNot, boolean forceOr ) throws SException {
		trans.stl().debug("add term query "+this.buildCfgHierarchyInfo()+" for type :"+trans.rqInfo().resourceType()+", and values :"+SUtil.array2Str(values));
		JSONArray should = null;
		String termKeys = null;
		try {
			// A missing termKeys entry is rethrown as UnableToAccessConfigEntry.
			termKeys = getAttrValNotNull("termKeys");
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry, e.getMessage(),this.buildCfgHierarchyInfo(), e);
		}
		for ( String val : values ) {
			boolean must = true;
			//Shared with count, support several values as "MUST" when one val per filed !only!
			if ( isNot || val.indexOf(",")==-1 ) trans.stl().debug("having match MUST query value :"+val);
			else {
				if ( should == null )
					should = new JSONArray();				
				must = false;
				trans.stl().debug("having match SHOULD query value :"+val);
			} 
			String ar[] = SUtil.str2Array(val);
			for ( String a : ar ) {
				JSONObject term = new JSONObject();
				// The value is placed under the termKeys path, e.g. termKeys "status" and value
				// "final" give the clause term with status "final".
				trans.jsonValuePut( term, termKeys, a );				
				JSONObject o = new JSONObject();	
				trans.jsonValuePut( o, "term", term );				
				if ( must ) {
					if ( isNot ) filter.addToMustNot( o );
					else filter.addToMust( o );
				}
				else should.put( o );
			}
		}
		// One should group holds the alternatives of all comma-bearing values.
		if ( should != null )
			filter.addShould( should );	
	}
}
