/*
 * Returns a requested document to the client. classLoaded builds one DocumentManager from the
 * handler configuration and the session cache. The base class unmarshals each request and calls
 * processRequest, which asks the manager for the document and puts its stream and MIME type into
 * the response content. The base class then marshals the response, either inline or as an MTOM
 * attachment.
 */
package com.lanbelor.mdr.handler.ipack._4060;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ipack.ws._4060.documentmessageinput.RetrieveDocumentRequest;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.RetrieveDocumentResponse;
import com.lanbelor.ipack.ws._4060.informationmodel.Content;
import com.lanbelor.ipack.ws._4060.servicemodel.AdapterResponse;
import com.lanbelor.ipack.ws._4060.util.MarshallerProvider;
import com.lanbelor.mdr.handler.ipack.common.DocumentManager;
import com.lanbelor.mdr.handler.ipack.common.DocumentManagerConfiguration;
import com.lanbelor.mdr.handler.ipack.common.ErrorCode;
import com.lanbelor.mdr.handler.ipack.common.IPackException;
import com.lanbelor.mdr.handler.ipack.common.RetrieveDocumentRequestHolder;
import com.lanbelor.mdr.handler.ipack.common.RetrieveDocumentResponseHolder;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.xds.handler.xdsi.impl.InputDataSource;

import javax.activation.DataHandler;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * This service returns the requested document to the client.
 */
public class DocumentServiceHandler extends IPackServiceHandler<RetrieveDocumentRequest, RetrieveDocumentResponse>
{
  /**
   * Created once in classLoaded and reused for every request.
   */
  private DocumentManager documentManager = null;

  @Override
  public void classLoaded() throws CodeSystemException
  {
    // Called before the manager is built, because the manager uses the sessionCacheProvider set by
    // the base class.
    super.classLoaded();
    
    DocumentManagerConfiguration configuration = new DocumentManagerConfiguration(this.handler());
    this.documentManager = new DocumentManager(configuration, this.sessionCacheProvider, this.handler().buildCfgHierarchyInfo());
  }
  
  /**
   * @see com.lanbelor.mdr.handler.ipack._4060.IPackServiceHandler#processRequest(java.lang.Object, java.lang.Object, com.lanbelor.susi.soap.SusiSoapTransactionInstance)
   */
  @Override
  protected void processRequest(RetrieveDocumentRequest request, RetrieveDocumentResponse response, SusiSoapTransactionInstance trans) throws Exception
  {
    RetrieveDocumentResponseHolder retrieveDocumentResponseHolder = this.documentManager.retrieveDocument(new RetrieveDocumentRequestHolder(request), trans);
    // A null holder means no match; the IPackException is caught by the base execute method and
    // reported as an error status with NO_DOCUMENT_FOUND.
    if (retrieveDocumentResponseHolder == null)
    {
      throw new IPackException("No Document Found", null, this.handler().buildCfgHierarchyInfo(), ErrorCode.NO_DOCUMENT_FOUND);
    }
    
    // Create document return CT
    Content contentResult = new Content();
    // The stream is wrapped, not read; its bytes are only pulled when the response is marshalled.
    contentResult.setBytes(new DataHandler(new InputDataSource(retrieveDocumentResponseHolder.getDocumentStream(), retrieveDocumentResponseHolder.getMimeType())));
    contentResult.setMimeType(retrieveDocumentResponseHolder.getMimeType());
    
    // Set return document
    response.setDocumentContent(contentResult);
  }

  /**
   * @see com.lanbelor.mdr.handler.ipack._4060.IPackServiceHandler#createResponse()
   */
  @Override
  protected RetrieveDocumentResponse createResponse()
  {
    // The status must be set here, because the base class calls getStatus() on every outcome,
    // success or error.
    RetrieveDocumentResponse ret = new RetrieveDocumentResponse();
    ret.setStatus(new AdapterResponse());
    return ret;
  }
  
  @Override
  protected Marshaller getMarshaller() throws JAXBException
  {
    // Used only when the response is not multipart; the multipart path fetches the document
    // marshaller itself.
    return MarshallerProvider.getDocumentMarshaller();
  }
  
  @Override
  protected Unmarshaller getUnmarshaller() throws JAXBException
  {
    return MarshallerProvider.getDocumentUnmarshaller();
  }
}
