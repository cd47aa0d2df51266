/*
 * Folder-association step of the folders-for-document query; it reuses GetAssoc_RefFolder but
 * overrides modifyResult so that its results pass through as returned.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetFoldersForDocument;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetAssociations.GetAssoc_RefFolder;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

public class GetFoldersForDocument_Folder extends GetAssoc_RefFolder {

    protected GetFoldersForDocument_Folder(STL log, XdsOnFhir cfg) {
        super(log, cfg);
    }

    /**
     * Returns the same list instance with no filtering; GetFoldersForDocument.modifyResult later
     * keeps only the ListResource entries.
     */
    @Override
    public List<BaseFHIRResource<?>> modifyResult(List<BaseFHIRResource<?>> resultL, STL log,
            HashMap<String, String[]> queryParams) throws Exception {
        return resultL;
    }
}
