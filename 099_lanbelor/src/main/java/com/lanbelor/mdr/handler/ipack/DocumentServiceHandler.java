/*
 * Answers a retrieve-document SOAP request. The base class unmarshals the request and marshals the
 * response; this class only fetches the document and fills the content part. The DocumentManager
 * is built once, when the class is loaded, and reused for every request.
 */
package com.lanbelor.mdr.handler.ipack;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ipack.ws.document.ContentCT;
import com.lanbelor.ipack.ws.document.RetrieveDocumentInputCT;
import com.lanbelor.ipack.ws.document.RetrieveDocumentOutputCT;
import com.lanbelor.ipack.ws.document.RetrieveDocumentResultCT;
import com.lanbelor.ipack.ws.util.MarshallerProvider;
import com.lanbelor.mdr.handler.ipack.common.DocumentManager;
import com.lanbelor.mdr.handler.ipack.common.DocumentManagerConfiguration;
import com.lanbelor.mdr.handler.ipack.common.RetrieveDocumentRequestHolder;
import com.lanbelor.mdr.handler.ipack.common.RetrieveDocumentResponseHolder;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

import java.io.InputStream;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.io.IOUtils;

public class DocumentServiceHandler extends IPackServiceHandler<RetrieveDocumentInputCT, RetrieveDocumentOutputCT> {

    private DocumentManager documentManager = null;

    @Override
    public void classLoaded() throws CodeSystemException {
        // The super call must run first, because it resolves sessionCacheProvider, which the
        // DocumentManager below receives.
        super.classLoaded();
        DocumentManagerConfiguration configuration = new DocumentManagerConfiguration(handler());
        this.documentManager = new DocumentManager(configuration,sessionCacheProvider,handler().buildCfgHierarchyInfo());

    }

    @Override
    protected void processRequest(RetrieveDocumentInputCT request, RetrieveDocumentOutputCT response, SusiSoapTransactionInstance trans) throws Exception {
        // A null holder means nothing was found. It is raised as NO_DOCUMENT_FOUND, which the base
        // class turns into an error result instead of a SOAP fault.
        RetrieveDocumentResponseHolder retrieveDocumentResponseHolder = documentManager.retrieveDocument(new RetrieveDocumentRequestHolder(request),trans);
        if (retrieveDocumentResponseHolder == null) {
            throw new com.lanbelor.mdr.handler.ipack.common.IPackException("No Document Found", null, handler().buildCfgHierarchyInfo(), com.lanbelor.mdr.handler.ipack.common.ErrorCode.NO_DOCUMENT_FOUND);
        }
        ContentCT contentResult = new ContentCT();
        // The whole document is read into memory, so memory use grows with document size.
        // try-with-resources closes the stream even if reading fails.
        try (InputStream documentStream = retrieveDocumentResponseHolder.getDocumentStream()) {
            contentResult.setBytes(IOUtils.toByteArray(documentStream));
        }
        // getResult() is non-null here because createResponse always sets a result.
        contentResult.setMimeType(retrieveDocumentResponseHolder.getMimeType());
        response.getResult().setDocumentContent(contentResult);
    }

    @Override
    protected RetrieveDocumentOutputCT createResponse() {
        // The result object is created up front so that the base class can mark success or failure
        // on it even when processing fails early.
        RetrieveDocumentOutputCT ret = new RetrieveDocumentOutputCT();
        ret.setResult(new RetrieveDocumentResultCT());
        return ret;
    }

    @Override
    protected Marshaller getMarshaller() throws JAXBException {
        return MarshallerProvider.getDocumentMarshaller();
    }

    @Override
    protected Unmarshaller getUnmarshaller() throws JAXBException {
        return MarshallerProvider.getDocumentUnmarshaller();
    }
}
