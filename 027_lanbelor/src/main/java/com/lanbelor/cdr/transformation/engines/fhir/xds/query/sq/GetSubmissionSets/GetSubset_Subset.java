/*
 * Builds the DocumentManifest search of the subset query from resources already found, not from
 * $uuid. The reference of every non-private resource in resultL is gathered into one parenthesised
 * list, and manifests are searched by association target reference. Resource name and parameter
 * mapping are delegated to one static DocumentManifestHandler.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetSubmissionSets;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.submission.DocumentManifestHandler;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

/**
 * Extras for GetsubsetQuery
 * 
 * get->DocumentManifest
 */
public class GetSubset_Subset extends BaseXds2FhirQuery {

    private static final DocumentManifestHandler submissionReader=new DocumentManifestHandler();

    protected GetSubset_Subset(STL log, XdsOnFhir cfg) {
        super(log, cfg);
    }

    @Override
    public BaseXds2FhirQuery[] getFhirQueries(STL log, XdsOnFhir cfg) {
        // Returns a fresh instance, so this class serves both as the query description and as the
        // executing search.
        return new BaseXds2FhirQuery[] {
                new GetSubset_Subset(log, cfg)
        };
    }

    @Override
    protected String _getResourceName() {
        return submissionReader.getResourceName();
    }

    @Override
    protected String _getElementNameByQueryParameterName(String qname, XdsOnFhir cfg) {
        return submissionReader.getElementNameByQueryParameterName(qname, cfg);
    }

    @Override
    protected String[] _writeQueryString(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL) throws Exception {
        return _queryDocumentManifest(queryParams, resultL);
    }

    /**
     * 
     * @param queryParams
     * @param resultL : per sourceID in each StoredQuery
     * @return
     * @throws Exception
     */
    private String[] _queryDocumentManifest(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL) throws Exception {

        StringBuffer tmpS=new StringBuffer();
        for (BaseFHIRResource<?> baseFHIRResource : resultL) {
            if (baseFHIRResource.isPrivateResource()) continue;
            String searchid=baseFHIRResource.getFhir().getIdElement().getIdPart();
            String seartype=baseFHIRResource.getFhir().getIdElement().getResourceType();
            // Each entry becomes a quoted Type/id followed by a comma, so two resources X/1 and
            // X/2 give 'X/1','X/2',.
            tmpS.append("'" + seartype + "/" + searchid + "',");
        }
        // resultL is emptied before the early return as well, so the caller's list is cleared
        // whichever branch is taken.
        resultL.clear(); //for next use clean
        if (tmpS.length()==0)
            return null; // nicht vorhanden, oder nur private Resource
        // Drops the trailing comma and wraps the list, turning 'X/1','X/2', into ('X/1','X/2').
        String tmp="("+tmpS.substring(0, tmpS.length()-1)+")";

        StringBuffer qsS=new StringBuffer();
        // The list is stored under the association target path so that _appendValue reads it back
        // and renders it with the mapped element name; type 7 is used only when the configuration
        // sets no type for that key.
        queryParams.put(DocumentManifestHandler.getPathForAssocTargetReference(), new String[] { tmp });
        //for _append
        _appendValue(qsS, queryParams, DocumentManifestHandler.getPathForAssocTargetReference(), null, 7);

        return new String[] { qsS.toString() };
    }

    @Override
    protected void _modifyQueryParamsWithResult(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL, STL log) throws Exception {
        // nothing to do
    }
}
