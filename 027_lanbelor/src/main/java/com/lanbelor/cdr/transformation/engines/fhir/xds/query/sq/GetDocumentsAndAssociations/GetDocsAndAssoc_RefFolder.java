/*
 * Reuses GetAssoc_RefFolder with unchanged behaviour; the protected constructor lets
 * GetDocsAndAssoc, in the same package, create it.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetDocumentsAndAssociations;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetAssociations.GetAssoc_RefFolder;
import com.lanbelor.translog.log.msg.STL;

public class GetDocsAndAssoc_RefFolder extends GetAssoc_RefFolder {

    protected GetDocsAndAssoc_RefFolder(STL log, XdsOnFhir cfg) {
        super(log, cfg);
    }
}
