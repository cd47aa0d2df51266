/*
 * Turns a stored query that fetches everything for one patient into three FHIR sub-queries:
 * document entries, submission sets and folders, each set to include associations.
 * modifyQueryParams copies the single $patientId value under the per-type patient parameter names
 * before the sub-queries build their search strings. modifyResult returns the combined resources
 * unchanged.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetAll;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXdsQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

//<!ENTITY SQ_GetAll "urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3">
public class GetAllQuery extends BaseXdsQuery {
	// parameter of the ebXML query:
	static public String StoredQueryID = "urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3";

	public GetAllQuery() {
		super(StoredQueryID);
	}

	@Override
	public BaseXds2FhirQuery[] getFhirQueries(STL log, XdsOnFhir cfg) {
		// The sub-queries come back in a fixed order: documents, then submission sets, then
		// folders. Each is a new instance built with the caller's log and configuration.
		BaseXds2FhirQuery[] querys = new BaseXds2FhirQuery[3];
		querys[0] = new GetAll_Documents(log, cfg);
		querys[0].setIncludeAssocs(true);
		querys[1] = new GetAll_Subset(log, cfg);
		querys[1].setIncludeAssocs(true);
		querys[2] = new GetAll_Folder(log, cfg);
		querys[2].setIncludeAssocs(true);
		return querys;
	}

	@Override
	public HashMap<String, String[]> modifyQueryParams(HashMap<String, String[]> queryParams) throws Exception {

		// PATIENTID
		String[] patid = queryParams.get("$patientId");
		// A missing $patientId stops the query with an exception. Otherwise the same array
		// instance goes under all three keys, so changing its contents later changes every
		// sub-query's patient value.
		if (patid == null)
			throw new Exception("Missing queryParam: $patientId");
		queryParams.put("$XDSDocumentEntryPatientId", patid);
		queryParams.put("$XDSSubmissionSetPatientId", patid);
		queryParams.put("$XDSFolderPatientId", patid);
		return queryParams;
	}

	@Override
	public List<BaseFHIRResource<?>> modifyResult(List<BaseFHIRResource<?>> resultL, STL log,
			HashMap<String, String[]> queryParams) throws Exception {
		// No filtering or merging happens here; the list the sub-queries produced is returned as
		// is.
		return resultL;
	}
}
