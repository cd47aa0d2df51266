package com.lanbelor.archive.client;

import com.lanbelor.archive.client.soap.ExportGenericFileCreator;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.time.DateTimeUtils;
import com.lanbelor.translog.soap.STLSoap;

import java.io.InputStream;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPMessage;

/**
 * Fetches a file whose content comes back as a SOAP attachment, not as inline text in the response
 * body.
 */
public class GenericAttachmentDocumentRetriever extends ArchiveClient
{
  //--------------------------------------------------------------------------------------------------------------------
  // Constructors
  
  /**
   * Instantiates a new Archive client.
   * 
   * @param endpoint the endpoint
   */
  public GenericAttachmentDocumentRetriever(WSE endpoint)
  {
    super(endpoint);
  }
  
  /**
   * Instantiates a new Archive client.
   * 
   * @param endpoint the endpoint
   * @param logSoap <code>true</code> if you want to log soap messages.
   */
  public GenericAttachmentDocumentRetriever(WSE endpoint, boolean logSoap)
  {
    super(endpoint, logSoap);
  }

  //--------------------------------------------------------------------------------------------------------------------
  // logic
  
  /**
   * Retrieves the document content given the file key provided.
   * 
   * @param filePK - The file key.
   * @param stl    - The Debugger and Telemetry.
   * @return An InputStream pointing the content.
   * @throws SException - If something Happens.
   */
  public InputStream retrieveDocumentContent(String filePK, STLSoap stl) throws SException
  {
    // Stays null when the response carries no attachment.
    InputStream ret = null;
    
    try
    {
      stl.info(DateTimeUtils.currentTime() + ": Creating And Sending SOAP Request Message");
      SOAPMessage rsp = createAndSend(new ExportGenericFileCreator(endpoint.url(), endpoint.userAuthentication().userName(), endpoint.userAuthentication().password(), filePK), stl);
      
      stl.info(DateTimeUtils.currentTime() + ": Parsing Archive Response");

      stl.info(DateTimeUtils.currentTime() + ": Extracting SoapPart");
      stl.info(DateTimeUtils.currentTime() + ": Parsing Source Content");
      if (rsp.getAttachments().hasNext())
      {
        // Only the first attachment is read, and any further ones are ignored.
        ret = ((AttachmentPart) rsp.getAttachments().next()).getDataHandler().getInputStream();
      }
      stl.info(DateTimeUtils.currentTime() + ": Archive Response Parsed Successfully!");
    }
    catch (Throwable e)
    {
      // Throwable is caught, so errors are wrapped too. An SException is rethrown unchanged to
      // keep its own code.
      if (e instanceof SException)
      {
        throw (SException)e;
      }
      else
      {
        throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, e.getMessage(), "DocumentRetrieve", e);
      }
    }
    return ret;
  }
}
