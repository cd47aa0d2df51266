/*
 * Multi-patient form of the FindFolders stored query. The public constructor carries only the
 * stored query ID. getFhirQueries returns one instance, built by the protected constructor with
 * log and configuration, whose search comes unchanged from FindFolderQuery.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.MPQ;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.FindFolderQuery;
import com.lanbelor.translog.log.msg.STL;

/**
 * Multi-Patient Stored Query: FindFoldersMPQ
 */
public class FindFoldersMPQ extends FindFolderQuery {
    public static String StoredQueryID="urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df";

    protected FindFoldersMPQ(STL log, XdsOnFhir cfg) {
        super(log, cfg);
    }

    public FindFoldersMPQ() {
        super(FindFoldersMPQ.StoredQueryID);
    }

    @Override
    public BaseXds2FhirQuery[] getFhirQueries(STL log, XdsOnFhir cfg) {
        return new BaseXds2FhirQuery[] {
                new FindFoldersMPQ(log,cfg) };
    }
}
