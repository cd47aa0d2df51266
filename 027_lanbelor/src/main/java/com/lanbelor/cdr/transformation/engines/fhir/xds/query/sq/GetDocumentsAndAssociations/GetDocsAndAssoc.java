/*
 * Maps one stored query onto four FHIR sub-queries and then trims their combined results.
 * getFhirQueries lists the document query first, followed by queries for associations that refer
 * to documents, folders and subsets. Every sub-query is set to include associations. The document
 * query stores a "$uuid" parameter built from its DocumentReference results in the shared
 * parameter map. modifyResult keeps the DocumentReference resources that AssocFilter picks out,
 * then appends the associations that AssocFilter links to them by source or by target.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetDocumentsAndAssociations;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.util.AssocFilter;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.ResourceType;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXdsQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

public class GetDocsAndAssoc extends BaseXdsQuery {
    /**
     * The id is handed to the base constructor; it is public, static and not final, so reassigning
     * it changes the id used by every instance created afterwards.
     */
    public static String StoredQueryID = "urn:uuid:bab9529a-4a10-40b3-a01f-f68a615d247a";

    public GetDocsAndAssoc() {
        super(StoredQueryID);
    }

    @Override
    public BaseXds2FhirQuery[] getFhirQueries(STL log, XdsOnFhir cfg) {
        // Four slots, one per sub-query, and each is flagged with setIncludeAssocs(true).
        BaseXds2FhirQuery[] querys = new BaseXds2FhirQuery[4];
        querys[0] = new GetDocsAndAssoc_Document(log, cfg);
        querys[0].setIncludeAssocs(true);//这里需要补充Document相关的Assoc
        querys[1] = new GetDocsAndAssoc_RefDocument(log, cfg);
        querys[1].setIncludeAssocs(true);
        querys[2] = new GetDocsAndAssoc_RefFolder(log, cfg);
        querys[2].setIncludeAssocs(true);
        querys[3] = new GetDocsAndAssoc_RefSubset(log, cfg);
        querys[3].setIncludeAssocs(true);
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
        // A new AssocFilter is built for each step, and DocumentReference is passed as the only
        // resource type to pick out.
        List<BaseFHIRResource<?>> resultL = new AssocFilter()
                .addResourceWithoutAssocs(ResourceType.DocumentReference, sourceL, log);
        // Associations are matched against resultL, so a link is kept when either its source or
        // its target is one of the kept documents.
        List<BaseFHIRResource<?>> resultAssocL = new AssocFilter().addAssocBySourceORtarget(sourceL, log, resultL);
        // Associations are appended after the resources, so the returned list holds resources
        // first and associations last.
        resultL.addAll(resultAssocL);
        return resultL;
    }

}
