/*
 * Reuses GetAssoc_RefSubset with unchanged behaviour; the protected constructor lets
 * GetDocsAndAssoc, in the same package, create it.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetDocumentsAndAssociations;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetAssociations.GetAssoc_RefSubset;
import com.lanbelor.translog.log.msg.STL;

public class GetDocsAndAssoc_RefSubset extends GetAssoc_RefSubset {

    protected GetDocsAndAssoc_RefSubset(STL log, XdsOnFhir cfg) {
        super(log, cfg);
    }
}
