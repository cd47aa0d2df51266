/*
 * Document sub-query for folder contents; it adds only a protected constructor and keeps all
 * behaviour inherited from GetDocumentsQuery.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetFolderAndContents;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.GetDocumentsQuery;
import com.lanbelor.translog.log.msg.STL;

public class GetFolderAndContent_Document extends GetDocumentsQuery {

    protected GetFolderAndContent_Document(STL log, XdsOnFhir cfg) {
        super(log, cfg);
    }

}
