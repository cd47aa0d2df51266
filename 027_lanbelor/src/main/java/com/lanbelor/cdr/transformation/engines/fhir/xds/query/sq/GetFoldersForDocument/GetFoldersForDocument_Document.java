/*
 * First step of the folders-for-document query: runs the inherited document search, then stores
 * the found DocumentReferences as a UUID parameter under "$uuid".
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetFoldersForDocument;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.ResourceType;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.QueryParamCreater;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.GetDocumentsQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

/**
 * GetFolderByDocumentID
 * 先根据Document id查一把
 */
public class GetFoldersForDocument_Document extends GetDocumentsQuery {

    protected GetFoldersForDocument_Document(STL log, XdsOnFhir cfg) {
        super(log, cfg);
    }
    @Override
    protected void _modifyQueryParamsWithResult(HashMap<String, String[]> queryParams,
            List<BaseFHIRResource<?>> resultL, STL log) throws Exception {
        String[] tmp = new QueryParamCreater().createEbxmlUUIDQueryParam(ResourceType.DocumentReference, resultL,log);
        // A null parameter leaves queryParams as it was, so any earlier "$uuid" value stays.
        if (tmp == null) {
            return;
        }
        queryParams.put("$uuid", tmp);
    }
}
