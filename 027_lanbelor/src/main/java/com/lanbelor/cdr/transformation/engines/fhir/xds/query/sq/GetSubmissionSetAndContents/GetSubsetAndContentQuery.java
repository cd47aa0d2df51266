/*
 * Maps a stored query onto three FHIR queries, all with association extensions enabled: a
 * submission-set query, then a folder query, then a document query. Query parameters pass through
 * unchanged. The combined result is post-processed by AssocFilter's
 * filterBySourceTargetIDAndAssocAssoc before it is returned.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetSubmissionSetAndContents;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.util.AssocFilter;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXdsQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

public class GetSubsetAndContentQuery extends BaseXdsQuery {

	public static String StoredQueryID = "urn:uuid:e8e3cb2c-e39c-46b9-99e4-c12f57260b83";
	
	public GetSubsetAndContentQuery() {
		super(StoredQueryID);
	}

	@Override
	public BaseXds2FhirQuery[] getFhirQueries(STL log, XdsOnFhir cfg) {
		// The submission-set step comes first because GetSubsetAndContent_Subset puts the
		// $XDSFolderEntryUUID and $XDSDocumentEntryEntryUUID keys that the folder and document
		// steps check for.
		BaseXds2FhirQuery[] querys = new BaseXds2FhirQuery[3];
		
		querys[0] = new GetSubsetAndContent_Subset(log, cfg);
		querys[0].setIncludeAssocs(true); //IMPORTANT ADD ASSOCIATION EXTENSION
		querys[1] = new GetSubsetAndContent_Folder(log, cfg);
		querys[1].setIncludeAssocs(true); //IMPORTANT ADD ASSOCIATION EXTENSION
		querys[2] = new GetSubsetAndContent_Document(log, cfg);
		querys[2].setIncludeAssocs(true); //IMPORTANT ADD ASSOCIATION EXTENSION
		
		return querys;
	}

	@Override
	public HashMap<String, String[]> modifyQueryParams(HashMap<String, String[]> queryParams) throws Exception {
		return queryParams;
	}

	@Override
	public List<BaseFHIRResource<?>> modifyResult(
			List<BaseFHIRResource<?>> sourceL, STL log,
			HashMap<String, String[]> queryParams) throws Exception {
		
		// A new AssocFilter is created on every call, and its result replaces the source list.
		return new AssocFilter().filterBySourceTargetIDAndAssocAssoc(sourceL, log);
	}
}
