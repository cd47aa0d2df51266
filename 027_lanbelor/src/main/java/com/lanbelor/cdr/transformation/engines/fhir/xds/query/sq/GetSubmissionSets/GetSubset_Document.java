/*
 * Document search used by GetSubsetQuery, reusing GetDocumentsQuery unchanged; the protected
 * constructor limits creation to this package and to subclasses.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetSubmissionSets;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.GetDocumentsQuery;
import com.lanbelor.translog.log.msg.STL;

/**
 * Extras for GetsubsetQuery
 * 
 * get->Document
 */
public class GetSubset_Document extends GetDocumentsQuery {

    protected GetSubset_Document(STL log, XdsOnFhir cfg) {
        super(log, cfg);
    }

}
