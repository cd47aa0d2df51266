/*
 * Document sub-query that, after it runs, turns its DocumentReference results into a UUID
 * parameter and stores it under "$uuid" in the shared parameter map.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetDocumentsAndAssociations;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.ResourceType;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.QueryParamCreater;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.GetDocumentsQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

public class GetDocsAndAssoc_Document extends GetDocumentsQuery {

    protected GetDocsAndAssoc_Document(STL log, XdsOnFhir cfg) {
        super(log, cfg);
    }

    @Override
    protected void _modifyQueryParamsWithResult(HashMap<String, String[]> queryParams,
            List<BaseFHIRResource<?>> resultL, STL log) throws Exception {
        String[] tmp = new QueryParamCreater().createEbxmlUUIDQueryParam(ResourceType.DocumentReference, resultL, log);
        // A null from QueryParamCreater leaves queryParams untouched, so any "$uuid" value already
        // in the map stays.
        if (tmp == null) {
            return;
        }
        // put replaces any existing "$uuid" entry.
        queryParams.put("$uuid", tmp);
    }

}
