/*
 * Folder sub-query that, after returning results, reads the association extensions on each
 * ListResource. It collects the ids of referenced DocumentReferences and writes them under
 * "$XDSDocumentEntryEntryUUID" as one bracketed, comma-separated list of quoted UUIDs.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetFolderAndContents;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.ResourceType;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.GetFolderQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.MyAssoc;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

import org.hl7.fhir.dstu3.model.ListResource;

public class GetFolderAndContent_Folder extends GetFolderQuery {

    protected GetFolderAndContent_Folder(STL log, XdsOnFhir cfg) {
        super(log, cfg);
    }

    @Override
    protected void _modifyQueryParamsWithResult(HashMap<String, String[]> queryParams,
            List<BaseFHIRResource<?>> resultL, STL log) throws Exception {
        StringBuffer tmpS = new StringBuffer();
        for (BaseFHIRResource<?> baseFHIRResource : resultL) {
            // Only ListResource entries are cast and read for association extensions; any other
            // resource type is skipped.
            if (baseFHIRResource.getResourceType() != ResourceType.ListResource) {
                continue;
            }
            List<MyAssoc> assocL = folderReader.extractAssociationExtension((ListResource) baseFHIRResource.getFhir(),
                    log);
            for (MyAssoc myAssoc : assocL) {
                String type = myAssoc.getReferenceResourceType();
                log.debug("_queryDocumentReferences:" + type);
                // The check compares against the literal string rather than the ResourceType enum;
                // references of any other type are skipped.
                if (!"DocumentReference".equals(type)) {
                    continue;
                }
                String id = myAssoc.getReferenceResourceID();
                // Each id is quoted and given a trailing comma; duplicate ids are appended again,
                // not merged.
                tmpS.append("'urn:uuid:" + id + "',");
            }
        }
        // With no ListResource or no document reference found, queryParams is left unchanged, so
        // no empty "()" value is written.
        if (tmpS.length() == 0) {
            return;
        }
        String[] tmp = new String[1];
        // Drops the last comma and wraps the rest in brackets; ids a and b give
        // ('urn:uuid:a','urn:uuid:b').
        tmp[0] = "(" + tmpS.substring(0, tmpS.length() - 1) + ")";
        queryParams.put("$XDSDocumentEntryEntryUUID", tmp);
    }
}
