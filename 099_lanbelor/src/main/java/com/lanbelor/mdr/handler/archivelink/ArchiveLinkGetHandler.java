/*
 * Answers an ArchiveLink get request by retrieving the document content from the XDS repository of
 * the mapped content repository and streaming it into the HTTP response. The request is addressed
 * by docId together with the configured repository unique id, and it is sent with an assertion
 * taken from the base class's assertion cache. A failed retrieval or an empty result becomes
 * ARLI_NO_DOCUMENT_FOUND, which the base handler turns into an HTTP status.
 */
package com.lanbelor.mdr.handler.archivelink;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.DocumentResponse;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;

import org.apache.commons.io.IOUtils;

/**
 * The ArchiveLinkGetHandler class handles read requests of ArchiveLink requests of method GET(retrieve document).
 */
public class ArchiveLinkGetHandler extends ArchiveLinkDocumentHandler {

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
    }

    @Override
    protected HandlerTerminationCondition processRequest(SusiHttpTransactionInstance trans, String docId,
        ContentRepositoryDetails contentRep, STLSoap stl) throws Exception {
        // createAssertion asks the assertion cache for the configured organization, so the
        // repository call carries its own assertion elements.
        XdsB12Endpoint endpoint = new XdsB12Endpoint(contentRep.getRepositoryEndpoint(), createAssertion(stl));
        XdsQualifiedQuery query = new XdsQualifiedQuery(endpoint, stl);
        XdsAuditParameter auditParams = new XdsAuditParameter(stl.getDevice().toString(), null, null, "");
        // Only the two identifiers set below are filled in; together they tell the repository
        // which document to retrieve.
        DocumentItem documentItem = new DocumentItem(null);
        documentItem.setUniqueID(docId);
        documentItem.setRepositoryUniqueID(contentRep.getRepositoryUniqueId());
        DocumentResponse response = null;
        try {
            response = query.retrieveDocument(documentItem, auditParams, stl);
        } catch (Exception e) {
            throw new SException(SExceptionInfoArchiveLink.ARLI_NO_DOCUMENT_FOUND, "No Document found for the provided ID",
                handler().buildCfgHierarchyInfo(), e);
        }
        // A null response or one without a stream is treated as not found too.
        if (response == null || response.getDocumentStream() == null) {
            throw new SException(SExceptionInfoArchiveLink.ARLI_NO_DOCUMENT_FOUND, "No Document found for the provided ID",
                handler().buildCfgHierarchyInfo());
        }

        trans.data().httpRsp().setContentType(response.getMimeType());
        // The content type comes from the repository response and the bytes are copied unchanged
        // to the servlet output stream.
        IOUtils.copy(response.getDocumentStream(), trans.data().httpRsp().getOutputStream());
        return HandlerTerminationCondition.CONTINUE;
    }

    @Override
    protected RequestMethod getSupportedMethod() {
        return RequestMethod.GET;
    }

    @Override
    protected SusiHttpClient.HttpMethod getSupportedVerb() {
        return SusiHttpClient.HttpMethod.GET;
    }

}
