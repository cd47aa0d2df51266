/*
 * Multi-patient form of the FindDocuments stored query. The public constructor only carries the
 * stored query ID. The protected one, used by getFhirQueries, builds the executing instance with
 * log and configuration. FindDocumentsQuery writes the search itself after a parameter check.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.MPQ;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.FindDocumentsQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

/**
 * Multi-Patient Stored Query: FindDocumentsMPQ
 */
public class FindDocumentsMPQ extends FindDocumentsQuery {
    public static String StoredQueryID="urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f";

    protected FindDocumentsMPQ(STL log, XdsOnFhir cfg) {
        super(log, cfg);
    }

    public FindDocumentsMPQ() {
        super(FindDocumentsMPQ.StoredQueryID);
    }

    @Override
    public BaseXds2FhirQuery[] getFhirQueries(STL log, XdsOnFhir cfg) {
        // Each call builds one search instance with the given log and configuration.
        return new BaseXds2FhirQuery[] {
                new FindDocumentsMPQ(log,cfg) };
    }
    
    @Override
    protected String[] _writeQueryString(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL) throws Exception {
        // "one of the ClassCode, EventCodeList, or HealthcareFacilityTypeCode shall be specified in the
        // provided set of parameters"
        String[] tmp=queryParams.get("$XDSDocumentEntryClassCode");
        String[] tmp1=queryParams.get("$XDSDocumentEntryEventCodeList");
        String[] tmp2=queryParams.get("$XDSDocumentEntryHealthcareFacilityTypeCode");
        String[] tmpFull=queryParams.get("$XDSDocumentEntryFullText");
        log.debug("FindDocumentsMPQ: XDSDocumentEntryClassCode:" + tmp + " XDSDocumentEntryEventCodeList:" + tmp1 + " XDSDocumentEntryHealthcareFacilityTypeCode:" + tmp2 + " XDSDocumentEntryFullText:" + tmpFull);
        // The query is rejected only when all four parameters are absent, so a request carrying
        // just $XDSDocumentEntryFullText passes, although the message names three.
        if (tmp == null && tmp1 == null && tmp2 == null && tmpFull == null) {
            throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError, "At least one of the ClassCode, EventCodeList, or HealthcareFacilityTypeCode shall be specified in the provided set of parameters");
        }
        // Once the check passes, query building is left to FindDocumentsQuery unchanged.
        return super._writeQueryString(queryParams, resultL);
    }

}
