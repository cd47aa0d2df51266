/*
 * Maps a stored query onto three FHIR queries. The first is a GetRelatedDocs_Document with
 * association extensions enabled. The second is a GetRelatedDocs_RefDocuments, also with them
 * enabled. The third is another GetRelatedDocs_Document with them disabled. Query parameters pass
 * through unchanged, and the combined result is kept only if it holds a private resource.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetRelatedDocuments;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXdsQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

public class GetRelatedDocuments extends BaseXdsQuery {
	
	public static String StoredQueryID = "urn:uuid:d90e5407-b356-4d91-a89f-873917b4b0e6";

	public GetRelatedDocuments() {
		super(StoredQueryID);
	}

	@Override
	public BaseXds2FhirQuery[] getFhirQueries(STL log, XdsOnFhir cfg) {
		// The array order fixes the order of the three steps; the third step reuses the document
		// class but is configured differently from the first.
		BaseXds2FhirQuery[] querys = new BaseXds2FhirQuery[3];
		
		querys[0] = new GetRelatedDocs_Document(log, cfg);
		querys[0].setIncludeAssocs(true); //IMPORTANT ADD ASSOCIATION EXTENSION
		
		querys[1] = new GetRelatedDocs_RefDocuments(log, cfg);
		querys[1].setIncludeAssocs(true); //IMPORTANT ADD ASSOCIATION EXTENSION
		
		//third query return REF outgoing REF docs
		querys[2] = new GetRelatedDocs_Document(log, cfg);
		querys[2].setIncludeAssocs(false); //IMPORTANT - DO NOT DO THIS HERE
		return querys;
	}

	@Override
	public HashMap<String, String[]> modifyQueryParams(
			HashMap<String, String[]> queryParams) throws Exception {
		// The incoming map is returned as the same object, with nothing added or removed.
		return queryParams;
	}

	@Override
	public List<BaseFHIRResource<?>> modifyResult(
			List<BaseFHIRResource<?>> sourceL, STL log,
			HashMap<String, String[]> queryParams) throws Exception {
			
		log.debug("modifyResult");
		
		// The list is returned unchanged as soon as one resource reports isPrivateResource. An
		// empty list, or one with no such resource, gives null.
		for (BaseFHIRResource<?> baseFHIRResource : sourceL) {
			if (baseFHIRResource.isPrivateResource()) {
				return sourceL;
			}
		}

		log.debug("No Assoc found -> return null");
		return null;
	}

}
