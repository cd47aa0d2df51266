/*
 * Finds the folders that hold a given document. A document lookup runs first, followed by a lookup
 * of folder associations, and neither includes associations. modifyResult keeps only ListResource
 * entries, so documents and associations found along the way are left out of the answer.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetFoldersForDocument;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.ResourceType;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXdsQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetFoldersForDocument extends BaseXdsQuery {
    public static String StoredQueryID = "urn:uuid:10cae35a-c7f9-4cf5-b61e-fc3278ffb578";

    public GetFoldersForDocument() {
        super(StoredQueryID);
    }

    @Override
    public BaseXds2FhirQuery[] getFhirQueries(STL log, XdsOnFhir cfg) {
        // Two sub-queries, both with associations switched off.
        BaseXds2FhirQuery[] querys = new BaseXds2FhirQuery[2];
        querys[0] = new GetFoldersForDocument_Document(log, cfg);
        querys[0].setIncludeAssocs(false);
        querys[1] = new GetFoldersForDocument_Folder(log, cfg);
        querys[1].setIncludeAssocs(false);
        return querys;
    }

    @Override
    public HashMap<String, String[]> modifyQueryParams(HashMap<String, String[]> queryParams) throws Exception {
        return queryParams;
    }

    @Override
    public List<BaseFHIRResource<?>> modifyResult(List<BaseFHIRResource<?>> sourceL, STL log,
            HashMap<String, String[]> queryParams) throws Exception {
        log.debug("modifyResult");
        // A new list is built, so sourceL itself is not changed.
        List<BaseFHIRResource<?>> resultL = new ArrayList<BaseFHIRResource<?>>();
        for (BaseFHIRResource<?> baseFHIRResource : sourceL) {
            // Input order is kept; an empty input, or one with no ListResource, yields an empty
            // list, never null.
            if (baseFHIRResource.getResourceType() == ResourceType.ListResource) {
                resultL.add(baseFHIRResource);
            }
        }
        return resultL;
    }

}
