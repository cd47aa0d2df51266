/*
 * Folder search used by GetSubsetQuery, reusing GetFolderQuery unchanged; the protected
 * constructor limits creation to this package and to subclasses.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetSubmissionSets;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.GetFolderQuery;
import com.lanbelor.translog.log.msg.STL;

/**
 * Extras for GetsubsetQuery
 * 
 * get->Folder
 */
public class GetSubset_Folder extends GetFolderQuery {

    protected GetSubset_Folder(STL log, XdsOnFhir cfg) {
        super(log, cfg);
    }

}
