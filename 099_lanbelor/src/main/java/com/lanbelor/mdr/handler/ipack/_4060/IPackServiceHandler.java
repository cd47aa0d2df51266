/*
 * Runs the request and response cycle shared by the iPack handlers. classLoaded reads the session
 * cache and two boolean attributes once. execute unmarshals the SOAP body, has the subclass fill a
 * response, and marks the status successful, or fills it with error messages if anything throws.
 * In both cases it marshals the response into the SOAP reply and strips mustUnderstand from the
 * header entries. Subclasses provide the empty response, the processing step and the marshallers.
 */
package com.lanbelor.mdr.handler.ipack._4060;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.generalpurpose.utils.time.DateTimeUtils;
import com.lanbelor.ipack.ws._4060.common.IPackResponse;
import com.lanbelor.ipack.ws._4060.servicemodel.AdapterResponse;
import com.lanbelor.ipack.ws._4060.util.MarshallerProvider;
import com.lanbelor.ipack.ws.shared.AdapterResponseSeverity;
import com.lanbelor.ipack.ws.util.MarshallerUtil;
import com.lanbelor.mdr.handler.ipack.common.ErrorCode;
import com.lanbelor.mdr.handler.ipack.common.IPackException;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is the base class for all iPack service handlers. This class handles all of the service protocol.
 * 
 * This service protocol is:
 *   1) Process Request message
 *      a) Parse message
 *      b) Set success or failure
 *   2) Create repsonse
 *      a) Create response document
 *      b) Add response document to SoapRsp.
 *   3) Return
 * 
 * Template Types:
 *   T = Incoming CT class
 *   W = Outgoing Response class
 *   
 *
 */
public abstract class IPackServiceHandler<T, W extends IPackResponse<?>> extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance>
{
  /**
   * Looked up through the handler filter hierarchy; subclasses read it after calling
   * super.classLoaded().
   */
  protected SusiBaseCacheProvider sessionCacheProvider = null;
  /**
   * Enables the SOAP-with-attachments reply path; defaults to false.
   */
  private boolean multipartResponse = false;
  /**
   * Passed to CollectingAttachmentMarshaller to make every attachment application/octet-stream.
   */
  private boolean alwaysOctetStreamRetrieveContentType = false;
  
  @Override
  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();    
    this.sessionCacheProvider = (SusiBaseCacheProvider)this.handler().filter().resolveHierarchical("sessionCacheProvider");
    this.multipartResponse = this.handler().getAttrValBool("multipartResponse", false);
    this.alwaysOctetStreamRetrieveContentType = this.handler().getAttrValBool("alwaysOctetStreamRetrieveContentType", false);
  }

  @SuppressWarnings("unchecked")
  @Override
  public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException
  {
    // Created before the try so the finally block always has a response to marshal, even when
    // parsing fails.
    W response = createResponse();
    
    try
    {
      //------------------------------------------------------------------------------------------
      // 1) Parse message
      trans.stl().info(DateTimeUtils.currentTime() + ": Parsing Incoming Message");
      
      // Parse the incoming message
      T request = (T)getUnmarshaller().unmarshal(trans.data().soapRqBodyRootElem());
      // JAXB returns a JAXBElement wrapper when the root type has no root-element mapping;
      // unwrapping gives processRequest the bare object.
      if (request instanceof JAXBElement)
      {
        request = (T)((JAXBElement)request).getValue();
      }
      
      // Verify Messages
      trans.stl().info(DateTimeUtils.currentTime() + ": Checking Incoming Values");
      if (request == null)
      {
        throw new IPackException("No Request Provided", null, trans.location(), ErrorCode.MISSING_PARAM);
      }
      
      // Process Request
      processRequest(request, response, trans);
      
      // Set as successful
      response.getStatus().setSuccess(true);
      // Reached only when processRequest returns without throwing.
      response.getStatus().setSeverity(AdapterResponseSeverity.INFO);
      
    }
    catch (Exception e)
    {
      trans.stl().error(DateTimeUtils.currentTime() + ": Error thrown when Creating Assertion", e);
      // Any exception from parsing or processing lands here; a new Messages list holds exactly one
      // error entry built from the exception chain.
      response.getStatus().setSuccess(false);
      response.getStatus().setSeverity(AdapterResponseSeverity.ERROR);
      response.getStatus().setMessages(new AdapterResponse.Messages());
      response.getStatus().getMessages().getMessage().add(ResponseMessageCreator.createErrorMessage(e));
    }
    finally
    {
      // Create the response document
      try
      {
        // Runs on success and on error, so the client always receives a response body.
        if (this.multipartResponse)
        {
          trans.stl().info(DateTimeUtils.currentTime() + ": Multipart Response Enabled - Using Attachments");
          List<SoapAttachment> attachments = new ArrayList<SoapAttachment>();
          // Uses the document marshaller directly, not getMarshaller(), so this path is tied to
          // the document schema.
          Marshaller marshaller = MarshallerProvider.getDocumentMarshaller();
          marshaller.setAttachmentMarshaller(new CollectingAttachmentMarshaller(attachments, this.alwaysOctetStreamRetrieveContentType));
          Document dom = MarshallerUtil.marshal(response, marshaller);
          SoapMessageCreator messageCreator = new SoapMessageCreator();
          SoapParameter soapParam = new SoapParameter(new SoapEndpoint("endpoint", "SOAP 1.2 Protocol"), "action");
          // The attachments list is filled during the marshal call above, so it must be read only
          // after that call.
          SOAPMessage soapResponse = messageCreator.createSoapAttachment(soapParam, dom, attachments.toArray(new SoapAttachment[attachments.size()]));
          trans.data().soapRspMessage(soapResponse);
        }
        else
        {
          // Without multipart, the subclass marshaller is used and binary content is not collected
          // as separate parts.
          trans.data().createSetSoapRsp(MarshallerUtil.marshal(response, getMarshaller()).getDocumentElement(), trans.stl());
        }
        // Applied to whichever SOAP message either branch has just set.
        disableAddressingMustUnderstand(trans.data().soapRspMessage());
      }
      catch (Exception e)
      {
        trans.stl().error(DateTimeUtils.currentTime() + ": Error when Creating Response Message", e);
        // A failure to build the reply cannot be reported inside the response, so it propagates as
        // an SException.
        throw new SException(SExceptionInfoSoap.UnableToCreateSoapRsp, "Unable to create response message", this.handler().buildCfgHierarchyInfo(), e);
      }
    }
    
    // Returned even after a processing error, because that error is already carried in the
    // response status.
    return HandlerTerminationCondition.CONTINUE;
  }
  
  /**
   * Removes the mustUnderstand attribute, in the header's own namespace, from every element
   * directly under the SOAP header; it does nothing without a message or header.
   */
  private static void disableAddressingMustUnderstand(SOAPMessage msg) throws Exception
  {
    if ((msg != null) && (msg.getSOAPHeader() != null))
    {
      for (int i = 0; i < msg.getSOAPHeader().getChildNodes().getLength(); i++)
      {
        Node node = msg.getSOAPHeader().getChildNodes().item(i);
        if (node instanceof Element)
        {
          Element headerElement = (Element)node;
          Attr attribute = headerElement.getAttributeNodeNS(msg.getSOAPHeader().getNamespaceURI(), "mustUnderstand");
          if (attribute != null)
          {
            // Removing an attribute does not change the child count, so the index loop stays
            // valid.
            headerElement.removeAttributeNode(attribute);
          }
        }
      }
      
      // Needed so the changed header is kept in the message that is sent.
      msg.saveChanges();
    }
  }
  
  /**
   * Must return a response whose status is non-null, since execute calls getStatus() on every
   * outcome.
   */
  protected abstract W createResponse();
  
  /**
   * Fills the response from the request; throwing anything marks the response as failed with error
   * messages.
   */
  protected abstract void processRequest(T request, W response, SusiSoapTransactionInstance trans) throws Exception;
  
  protected abstract Marshaller getMarshaller() throws JAXBException;
  protected abstract Unmarshaller getUnmarshaller() throws JAXBException;
}
