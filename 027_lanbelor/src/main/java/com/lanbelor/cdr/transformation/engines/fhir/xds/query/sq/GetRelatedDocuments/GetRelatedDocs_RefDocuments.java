/*
 * Adds no query logic of its own: it inherits everything from GetAssoc_RefDocument and overrides
 * only the result hook, which hands the list back unchanged, neither filtering nor reordering it.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetRelatedDocuments;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetAssociations.GetAssoc_RefDocument;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

public class GetRelatedDocs_RefDocuments extends GetAssoc_RefDocument {

	protected GetRelatedDocs_RefDocuments(STL log, XdsOnFhir cfg) {
		super(log, cfg);
	}

	/**
	 * do not change anything on the result in this case
	 */
	@Override
	public List<BaseFHIRResource<?>> modifyResult(
			List<BaseFHIRResource<?>> resultL, STL log,
			HashMap<String, String[]> queryParams) throws Exception {
		return resultL;
	}
	

}
