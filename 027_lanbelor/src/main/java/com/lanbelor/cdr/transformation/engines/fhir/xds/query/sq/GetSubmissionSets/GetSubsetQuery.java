/*
 * Maps one XDS stored query onto three FHIR searches, for documents, folders and document
 * manifests, and reshapes their input and output. Before the searches run, modifyQueryParams
 * copies the caller's $uuid into the document and folder entry UUID parameters. Afterwards,
 * modifyResult keeps the manifest resources and adds the associations tied to that same $uuid.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetSubmissionSets;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.util.AssocFilter;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.ResourceType;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXdsQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

/**
 * Get Subset stored query
 */
public class GetSubsetQuery extends BaseXdsQuery {
    public static String StoredQueryID="urn:uuid:51224314-5390-4169-9b91-b1980040715a";

    public GetSubsetQuery() {
        super(GetSubsetQuery.StoredQueryID);
    }

    /**
     * für die Transformation von storedQuery zu fhir benötigen die konkreten Klassen
     * eine implementation um die Query abzusetzen
     * 
     * @see {@link #modifyQueryParams(HashMap)}
     */
    @Override
    public BaseXds2FhirQuery[] getFhirQueries(STL log, XdsOnFhir cfg) {
        BaseXds2FhirQuery[] querys={
                new GetSubset_Document(log, cfg),
                new GetSubset_Folder(log, cfg),
                new GetSubset_Subset(log, cfg)
        };
        // Only the manifest search is flagged to bring associations along, while the document and
        // folder searches return their resources alone.
        querys[0].setIncludeAssocs(false);
        querys[1].setIncludeAssocs(false);
        querys[2].setIncludeAssocs(true);
        return querys;
    }

    /**
     * modify for xds query. $XDSDocumentEntryEntryUUID==$uuid
     * 
     * @param queryParams
     * @return
     * @throws Exception
     */
    public HashMap<String, String[]> modifyQueryParams(HashMap<String, String[]> queryParams) throws Exception {
        String[] uuid=queryParams.get("$uuid");
        // A missing $uuid stops the query here, because the derived parameters and the association
        // filter in modifyResult both depend on it.
        if (uuid==null)
            throw new Exception("Missing queryParam: $uuid");
        // The same array object goes under both keys, so a multi-valued $uuid such as {a, b}
        // reaches the document and folder searches as {a, b}.
        queryParams.put("$XDSDocumentEntryEntryUUID", uuid);
        queryParams.put("$XDSFolderEntryUUID", uuid);
        return queryParams;
    }

    /**
     * modify for xds query. resulst->AssocFilter
     * 
     * @param sourceL
     * @param log
     * @param queryParams
     * @return
     * @throws Exception
     */
    public List<BaseFHIRResource<?>> modifyResult(List<BaseFHIRResource<?>> sourceL, STL log, HashMap<String, String[]> queryParams) throws Exception {
        log.debug("modifyResult");
        // The raw $uuid array is handed to the association filter as the ids to match on either
        // side of an association.
        String[] uuid=queryParams.get("$uuid");

        // DocumentManifest
        List<BaseFHIRResource<?>> resultL=new AssocFilter().addResourceWithoutAssocs(ResourceType.DocumentManifest, sourceL, log);
        // Add assocs
        List<BaseFHIRResource<?>> resultAssocL=new AssocFilter().addAssocBySourceORtarget(sourceL, log, uuid);

        // Associations are appended after the manifest entries in the list from the first filter,
        // and that list is the one returned.
        resultL.addAll(resultAssocL);

        return resultL;
    }

}
