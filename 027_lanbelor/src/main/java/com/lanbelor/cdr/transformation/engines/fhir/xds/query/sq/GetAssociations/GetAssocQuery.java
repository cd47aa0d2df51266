/*
 * Turns a stored query for the associations of given entries into seven FHIR sub-queries, each set
 * to include associations. Three sub-queries fetch a document, folder or submission set directly.
 * Three look for resources whose association-target reference contains the UUID, and one searches
 * List resources by identifier. Before the sub-queries run, modifyQueryParams copies $uuid under
 * the per-type entry-UUID names. After they run, modifyResult passes the combined resources
 * through AssocFilter. AssocFilter keeps associations whose source or target matches a requested
 * UUID.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetAssociations;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.util.AssocFilter;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXdsQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

//<!ENTITY SQ_GetAssociations "urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155">
public class GetAssocQuery extends BaseXdsQuery {
	static public String StoredQueryID = "urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155";

	public GetAssocQuery() {
		super(StoredQueryID);
	}

	@Override
	public BaseXds2FhirQuery[] getFhirQueries(STL log, XdsOnFhir cfg) {
		// Each direct lookup is followed by its reference lookup, in the order document, folder,
		// submission set. The association lookup comes last.
		BaseXds2FhirQuery[] querys = new BaseXds2FhirQuery[7];

		querys[0] = new GetAssoc_Document(log,cfg);
		querys[0].setIncludeAssocs(true);
		querys[1] = new GetAssoc_RefDocument(log, cfg);
		querys[1].setIncludeAssocs(true);
		querys[2] = new GetAssoc_Folder(log,cfg);
		querys[2].setIncludeAssocs(true);
		querys[3] = new GetAssoc_RefFolder(log, cfg);
		querys[3].setIncludeAssocs(true);
		querys[4] = new GetAssoc_Subset(log,cfg);
		querys[4].setIncludeAssocs(true);
		querys[5] = new GetAssoc_RefSubset(log, cfg);
		querys[5].setIncludeAssocs(true);
		querys[6] = new GetAssoc_RefAssoc(log, cfg);
		querys[6].setIncludeAssocs(true);
		return querys;
	}

	@Override
	public HashMap<String, String[]> modifyQueryParams(HashMap<String, String[]> queryParams) throws Exception {

		// UUID
		String[] uuid = queryParams.get("$uuid");
		// $uuid is required. The one array instance is stored under all three entry-UUID keys, so
		// all three direct lookups share the same values.
		if (uuid == null)
			throw new Exception("Missing queryParam: $uuid");
		queryParams.put("$XDSDocumentEntryEntryUUID", uuid);
		queryParams.put("$XDSFolderEntryUUID", uuid);
		queryParams.put("$XDSSubmissionSetEntryUUID", uuid);
		return queryParams;
	}

	@Override
	public List<BaseFHIRResource<?>> modifyResult(List<BaseFHIRResource<?>> sourceL, STL log,
			HashMap<String, String[]> queryParams) throws Exception {
		log.debug("modifyResult");
		// The values are read from $uuid itself, not from the prefix-stripped copies the reference
		// sub-queries store under other keys, so they stay exactly as the caller sent them. If
		// $uuid is absent, null is handed on to AssocFilter.
		String[] uuid = queryParams.get("$uuid");

		List<BaseFHIRResource<?>> resultAssocL = new AssocFilter().addAssocBySourceORtarget(sourceL,log,uuid);
		return resultAssocL;

	}

	 
}
