/*
 * Pairs a folder sub-query that includes associations with a document sub-query that does not,
 * then merges their results. The folder step writes the ids of the documents its folders refer to
 * under "$XDSDocumentEntryEntryUUID". modifyResult gathers resources through AssocFilter and then
 * adds only those associations whose source and target both match the gathered resources.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetFolderAndContents;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.util.AssocFilter;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXdsQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

public class GetFolderAndContent extends BaseXdsQuery {
    public static String StoredQueryID = "urn:uuid:b909a503-523d-4517-8acf-8e5834dfc4c7";

    public GetFolderAndContent() {
        super(StoredQueryID);
    }

    @Override
    public BaseXds2FhirQuery[] getFhirQueries(STL log, XdsOnFhir cfg) {
        BaseXds2FhirQuery[] querys = new BaseXds2FhirQuery[2];
        querys[0] = new GetFolderAndContent_Folder(log, cfg);
        querys[0].setIncludeAssocs(true);
        querys[1] = new GetFolderAndContent_Document(log, cfg);
        // Documents are fetched without associations; the links between a folder and its documents
        // come from the folder step.
        querys[1].setIncludeAssocs(false);
        return querys;

    }

    @Override
    public HashMap<String, String[]> modifyQueryParams(HashMap<String, String[]> queryParams) throws Exception {
        return queryParams;
    }

    /**
     * 过滤的方式是这样：
     * 整个query的执行，先查询FolderList，再查询DocumentReference列表
     */
    @Override
    public List<BaseFHIRResource<?>> modifyResult(List<BaseFHIRResource<?>> sourceL, STL log,
            HashMap<String, String[]> queryParams) throws Exception {
        // null is passed as the resource type, where GetDocsAndAssoc passes DocumentReference.
        List<BaseFHIRResource<?>> resultL = new AssocFilter().addResourceWithoutAssocs(null, sourceL, log);
        // Matching on source AND target, not OR, so an association with only one end among the
        // kept resources is dropped.
        List<BaseFHIRResource<?>> resultAssocL = new AssocFilter().addAssocBySourceANDtarget(sourceL, log, resultL);
        resultL.addAll(resultAssocL);
        return resultL;
    }

}
