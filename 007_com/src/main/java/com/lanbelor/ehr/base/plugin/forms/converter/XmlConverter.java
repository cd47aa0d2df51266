package com.lanbelor.ehr.base.plugin.forms.converter;

import com.lanbelor.cda.mimetype.MimeType;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPAccess;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPCreator;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSServletExecStoreObjBase;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRsp;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.generalpurpose.utils.base64.Base64Util;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.inspection.XmlInspector;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.ByteArrayOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class for creating request or response objects for the RFD actions out of given
 * xml data or creating xml data out of request or response objects.<br>
 * <b>Request:</b>
 * <ul>
 * <li>{@link XmlConverter}.createArchiveFormRq(ArchiveFormRq) creates a xml document from the ArchiveFormRq object.</li>
 * <li>{@link XmlConverter}.createArchiveFormRq(Element elemBody) retrieves all required content out of the given soap body element and creates a object of ArchiveFormRq.</li>
 * <li>{@link XmlConverter}.createSubmitFormRq(SubmitFormRq) creates a xml document from the SubmitFormRq object.</li>
 * <li>{@link XmlConverter}.createSubmitFormRq(Element elemBody) retrieves all required content out of the given soap body element and creates a object of SubmitFormRq.</li>
 * <li>{@link XmlConverter}.createRetrieveFormRq(RetrieveFormRq) creates a xml document from the RetrieveFormRq object.</li>
 * <li>{@link XmlConverter}.createRetrieveFormRq(Element elemBody) retrieves all required content out of the given soap body element and creates a object of RetrieveFormRq.</li>
 * <li>{@link XmlConverter}.createQueryFormRq(QueryFormRq) creates a xml document from the QueryFormRq object.</li>
 * </ul>
 * <b>Response:</b>
 * <ul>
 * <li>{@link XmlConverter}.createArchiveFormRsp(ArchiveFormRsp) creates a xml document from the ArchiveFormRsp object.</li>
 * <li>{@link XmlConverter}.createArchiveFormRsp(Element elemBody) retrieves all required content out of the given soap body element and creates a object of ArchiveFormRsp.</li>
 * <li>{@link XmlConverter}.createSubmitFormRsp(SubmitFormRsp) creates a xml document from the SubmitFormRsp object.</li>
 * <li>{@link XmlConverter}.createSubmitFormRsp(Element elemBody) retrieves all required content out of the given soap body element and creates a object of SubmitFormRsp.</li>
 * <li>{@link XmlConverter}.createRetrieveFormRsp(RetrieveFormRsp) creates a xml document from the RetrieveFormRsp object.</li>
 * <li>{@link XmlConverter}.createRetrieveFormRsp(Element elemBody) retrieves all required content out of the given soap body element and creates a object of RetrieveFormRsp.</li>
 * <li>{@link XmlConverter}.createQueryFormRsp(STLSoap, EhrSessionBase, Element, String, String) retrieves all required content out of the response for the RetrieveForm call and creates a object of QueryFormRsp.</li>
 * </ul>
 */
public class XmlConverter
{
  /**
   * Creates a document for the request of the archive form action, containing all required data in xml.
   * <br>
   * The form document will be imported into the document of the request.
   * 
   * @param objArchiveFormRq primed request object for archive form action
   * @return document for the request of the archive form action
   * @throws Exception
   */
  public Document createArchiveFormRq(ArchiveFormRq objArchiveFormRq) throws Exception
  {
    //First, the given request must be validated.
    validateArchiveFormRq(objArchiveFormRq);

    //Generate the document of the request itself.
    Document xmlArchiveFormRq = XmlCreator.createDocumentWithNS("ArchiveFormRequest", "rfd",
        "urn:ihe:iti:rfd:2007");

    //Retrieve the document for the form to archive, and import this document into the archive document.
    //Afterwards, add the whole archive document to the form request as child.
    Document xmlDocument = XmlCreator.createDocument(objArchiveFormRq.getDocument());
    // A node from another document cannot be appended directly, because DOM rejects it with
    // WRONG_DOCUMENT_ERR. importNode with deep set to true copies the whole form subtree into the
    // request document.
    Node objDocumentContent = xmlArchiveFormRq.importNode(xmlDocument.getDocumentElement(), true);
    xmlArchiveFormRq.getDocumentElement().appendChild(objDocumentContent);

    return xmlArchiveFormRq;
  }

  /**
   * Creates a request object of the archive form action out of the given {@link Element} containing the whole data of the soap body.
   * 
   * @param elemSoapBody {@link Element} retrieved from soap which contains the whole body of the service request
   * @return request object of the archive form action
   * @throws Exception
   */
  public ArchiveFormRq createArchiveFormRq(Element elemSoapBody) throws Exception
  {
    //Create a new unspecified request object.
    ArchiveFormRq objArchiveFormRq = new ArchiveFormRq();

    //Retrieve the request container for the archive form action from the document for the content of soap body.
    Element elemArchiveFormRq = XmlInspector.getSpecificElementByName(elemSoapBody,
        "ArchiveFormRequest", "urn:ihe:iti:rfd:2007");
    // A missing container is an error right away. Missing content inside it is only caught by the
    // validation at the end.
    if (elemArchiveFormRq == null)
      throw new Exception("Required element 'ArchiveFormRequest' is not available in soap body.");

    //Retrieve the document for the form out of the given archive form request.
    //If a form is available, create the archive form document and set it as value for form document manually.
    Node objArchiveContent = getData(elemArchiveFormRq);
    // When the container has no element child the document stays null, and the validation below
    // rejects the request.
    if (objArchiveContent != null)
    {
      // The form element is turned into a standalone document and serialized to bytes, so the
      // request object holds bytes and not a DOM tied to the SOAP body.
      Document xmlDocument = XmlCreator.convertDocument((Element) objArchiveContent);
      ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
      new XmlSerializer().serialize(xmlDocument, objOutStream);
      objArchiveFormRq.setDocument(objOutStream.toByteArray());
    }

    //Now validate the created request object.
    validateArchiveFormRq(objArchiveFormRq);

    return objArchiveFormRq;
  }

  /**
   * Validates the given request object and throws an {@link Exception} if a specified value isn't available.
   * 
   * @param objArchiveFormRq request object which should be checked
   * @throws Exception is thrown, if a value of the request object is not given
   */
  private void validateArchiveFormRq(ArchiveFormRq objArchiveFormRq) throws Exception
  {
    //Check, if the document content was given for being archived.
    if (objArchiveFormRq.getDocument() == null)
      throw new Exception("No document given for the 'ArchiveFormRequest'.");
  }

  /**
   * Creates a document for the response of the archive form action, containing all required data as xml.
   * 
   * @param objArchiveFormRsp primed response object for archive form action
   * @return document for the response of the archive form action
   * @throws Exception
   */
  public Document createArchiveFormRsp(ArchiveFormRsp objArchiveFormRsp) throws Exception
  {
    //First, the given response must be validated.
    validateArchiveFormRsp(objArchiveFormRsp);

    //Generate the document of the response itself.
    Document xmlArchiveFormRsp = XmlCreator.createDocumentWithNS("ArchiveFormResponse", "rfd",
        "urn:ihe:iti:rfd:2007");

    //Now append the response code.
    XmlCreator.appendElementNS(xmlArchiveFormRsp.getDocumentElement(), "urn:ihe:iti:rfd:2007", "rfd:responseCode",
        objArchiveFormRsp.getResponseCode());

    return xmlArchiveFormRsp;
  }

  /**
   * Creates a response object of the archive form action out of the given {@link Element} containing the whole data of the soap body.
   * 
   * @param elemSoapBody {@link Element} retrieved from soap which contains the whole body of the service response
   * @return response object of the archive form action
   * @throws Exception
   */
  public ArchiveFormRsp createArchiveFormRsp(Element elemSoapBody) throws Exception
  {
    //Create a new unspecified response object.
    ArchiveFormRsp objArchiveFormRsp = new ArchiveFormRsp();

    //Retrieve the response container for the archive form action from the document for the content of soap body.
    Element elemArchiveFormRsp = XmlInspector.getSpecificElementByName(elemSoapBody,
        "ArchiveFormResponse", "urn:ihe:iti:rfd:2007");
    if (elemArchiveFormRsp == null)
      throw new Exception("Required element 'ArchiveFormResponse' is not available in soap body.");

    //Retrieve the response code  out of the given archive form response.
    String strResponseCode = XmlInspector.getContentByElementNameNS(elemArchiveFormRsp, "responseCode", "urn:ihe:iti:rfd:2007");
    // The response code may be null here if the element is absent; the validation below rejects
    // both null and empty values.
    objArchiveFormRsp.setResponseCode(strResponseCode);

    //Now validate the created response object.
    validateArchiveFormRsp(objArchiveFormRsp);

    return objArchiveFormRsp;
  }
  
  /**
   * Validates the given response object and throw an {@link Exception} if a specified value isn't available.
   * 
   * @param objArchiveFormRsp response object which should be checked
   * @throws Exception is thrown, if a value of the response object is not given
   */
  private void validateArchiveFormRsp(ArchiveFormRsp objArchiveFormRsp) throws Exception
  {
    //Check, if the response code was given.
    if (objArchiveFormRsp.getResponseCode() == null || objArchiveFormRsp.getResponseCode().equals(""))
      throw new Exception("No value for 'responseCode' available in 'ArchiveFormResponse'.");
  }

  /**
   * Creates a document for the request of the submit form action, containing all required data in xml.
   * <br>
   * The form document will be imported into the document of the request.
   * 
   * @param objSubmitFormRq primed request object for submit form action
   * @return document for the request of the submit form action
   * @throws Exception
   */
  public Document createSubmitFormRq(SubmitFormRq objSubmitFormRq) throws Exception
  {
    //First, the given request must be validated.
    validateSubmitFormRq(objSubmitFormRq);

    //Generate the document of the request itself.
    Document xmlSubmitFormRq = XmlCreator.createDocumentWithNS("SubmitFormRequest", "rfd",
        "urn:ihe:iti:rfd:2007");

    //Retrieve the document for the form to submit, and import this document into the submit document.
    //Afterwards, add the whole document to the form request as child.
    Document xmlDocument = XmlCreator.createDocument(objSubmitFormRq.getDocument());
    // Importing with deep set to true copies the whole form subtree into the request document.
    Node objDocumentContent = xmlSubmitFormRq.importNode(xmlDocument.getDocumentElement(), true);
    xmlSubmitFormRq.getDocumentElement().appendChild(objDocumentContent);

    return xmlSubmitFormRq;
  }

  /**
   * Creates a request object of the submit form action out of the given {@link Element} containing the whole data of the soap body.
   * 
   * @param elemSoapBody {@link Element} retrieved from soap which contains the whole body of the service request
   * @return request object of the submit form action
   * @throws Exception
   */
  public SubmitFormRq createSubmitFormRq(Element elemSoapBody) throws Exception
  {
    //Create a new unspecified request object.
    SubmitFormRq objSubmitFormRq = new SubmitFormRq();

    //Retrieve the request container for the submit form action from the document for the content of soap body.
    Element elemSubmitFormRq = XmlInspector.getSpecificElementByName(elemSoapBody,
        "SubmitFormRequest", "urn:ihe:iti:rfd:2007");
    // A missing container is an error right away; missing content is left to the validation.
    if (elemSubmitFormRq == null)
      throw new Exception("Required element 'SubmitFormRequest' is not available in soap body.");

    //Retrieve the document for the form out of the given submit form request.
    //If a form is available, create the submit form document and set it as value for form document manually.
    Node objSubmitContent = getData(elemSubmitFormRq);
    // Without an element child the document stays null, and the validation below throws.
    if (objSubmitContent != null)
    {
      // This is the same conversion as for the archive request: the element becomes a standalone
      // document and is then serialized to bytes.
      Document xmlDocument = XmlCreator.convertDocument((Element) objSubmitContent);
      ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
      new XmlSerializer().serialize(xmlDocument, objOutStream);
      objSubmitFormRq.setDocument(objOutStream.toByteArray());
    }

    //Now validate the created request object.
    validateSubmitFormRq(objSubmitFormRq);

    return objSubmitFormRq;
  }

  /**
   * Validates the given request object and throws an {@link Exception} if a specified value isn't available.
   * 
   * @param objSubmitFormRq request object which should be checked
   * @throws Exception is thrown, if a value of the request object is not given
   */
  private void validateSubmitFormRq(SubmitFormRq objSubmitFormRq) throws Exception
  {
    //Check, if the document content was given for being submitted.
    if (objSubmitFormRq.getDocument() == null)
      throw new Exception("No document given for the 'SubmitFormRequest'.");
  }

  /**
   * Creates a document for the response of the submit form action, containing all required data as xml.
   * 
   * @param objSubmitFormRsp primed response object for submit form action
   * @return document for the response of the submit form action
   * @throws Exception
   */
  public Document createSubmitFormRsp(SubmitFormRsp objSubmitFormRsp) throws Exception
  {
    //First, the given response must be validated.
    validateSubmitFormRsp(objSubmitFormRsp);

    //Generate the document of the response itself.
    Document xmlSubmitFormRsp = XmlCreator.createDocumentWithNS("SubmitFormResponse", "rfd",
        "urn:ihe:iti:rfd:2007");

    //Now append the response code.
    XmlCreator.appendElementNS(xmlSubmitFormRsp.getDocumentElement(), "urn:ihe:iti:rfd:2007", "rfd:responseCode",
        objSubmitFormRsp.getResponseCode());

    //Check, if we have a form URL.
    //Otherwise, check, if we have a form to add.
    if (objSubmitFormRsp.getURL() != null && !objSubmitFormRsp.getURL().equals(""))
    {
      //Append the element for content and the one for form URL.
      Element elemContent = XmlCreator.appendElementNS(xmlSubmitFormRsp.getDocumentElement(), "urn:ihe:iti:rfd:2007", "rfd:content");
      // A non-empty URL takes precedence over the form bytes, so the content element holds exactly
      // one child: URL, Structured or Unstructured.
      XmlCreator.appendElementNS(elemContent, "urn:ihe:iti:rfd:2007", "rfd:URL", objSubmitFormRsp.getURL());
    }
    else if (objSubmitFormRsp.getForm() != null)
    {
      //Append the element for content and the one for form data.
      Element elemContent = XmlCreator.appendElementNS(xmlSubmitFormRsp.getDocumentElement(), "urn:ihe:iti:rfd:2007", "rfd:content");
      // When the form is not flagged as base64, its bytes must be parsable XML, because they are
      // imported as a Structured child. Otherwise any bytes are written as base64 text.
      if (objSubmitFormRsp.isB64Encoded() == false)
      {
        //Create a document out of the form.
        Document xmlForm = XmlCreator.createDocument(objSubmitFormRsp.getForm());

        //Add the form document to the response document. Add a new child "Structured" to the content und append the form as child to the new "Structured".
        Element elemStructured = XmlCreator.appendElementNS(elemContent, "urn:ihe:iti:rfd:2007", "rfd:Structured");
        // The owner document of elemStructured is the response document, so the form is imported
        // into the document it is appended to.
        Node objFormContent = elemStructured.getOwnerDocument().importNode(xmlForm.getDocumentElement(), true);
        elemStructured.appendChild(objFormContent);
      }
      else
      {
        //Encode the byte array to a base64 string.
        String strB64Content = Base64Util.encodeB64(objSubmitFormRsp.getForm());

        //Append a new element of type "Unstructured" and give the form as text content.
        XmlCreator.appendElementNS(elemContent, "urn:ihe:iti:rfd:2007", "rfd:Unstructured", strB64Content);
      }
    }

    return xmlSubmitFormRsp;
  }

  /**
   * Creates a response object of the submit form action out of the given {@link Element} containing the whole data of the soap body.
   * 
   * @param elemSoapBody {@link Element} retrieved from soap which contains the whole body of the service response
   * @return response object of the submit form action
   * @throws Exception
   */
  public SubmitFormRsp createSubmitFormRsp(Element elemSoapBody) throws Exception
  {
    //Create a new unspecified response object.
    SubmitFormRsp objSubmitFormRsp = new SubmitFormRsp();

    //Retrieve the response container for the submit form action from the document for the content of soap body.
    Element elemSubmitFormRsp = XmlInspector.getSpecificElementByName(elemSoapBody,
        "SubmitFormResponse", "urn:ihe:iti:rfd:2007");
    if (elemSubmitFormRsp == null)
      throw new Exception("Required element 'SubmitFormResponse' is not available in soap body.");

    //Retrieve the response code  out of the given submit form response.
    String strResponseCode = XmlInspector.getContentByElementNameNS(elemSubmitFormRsp, "responseCode", "urn:ihe:iti:rfd:2007");
    // The response code may be null here; validateSubmitFormRsp rejects both null and empty
    // values.
    objSubmitFormRsp.setResponseCode(strResponseCode);

    //Retrieve the element for content out of the submit response. 
    Element elemContent = XmlInspector.getSpecificElementByName(elemSubmitFormRsp, "content", "urn:ihe:iti:rfd:2007");
    // A response without a content element carries only the response code.
    if (elemContent != null)
    {
      //If content is available, retrieve the element for the form URL out of the content.
      String strURL = XmlInspector.getContentByElementNameNS(elemContent, "URL", "urn:ihe:iti:rfd:2007");

      //Check, if a form URL was given.
      //If this is not the case, retrieve the element for the form data out of content.
      if (strURL != null && !strURL.equals(""))
      {
        // The URL wins; Structured and Unstructured are not read in that case.
        objSubmitFormRsp.setURL(strURL);
      }
      else
      {
        Element elemStructured = XmlInspector.getSpecificElementByName(elemContent, "Structured", "urn:ihe:iti:rfd:2007");
        Element elemUnstructured = XmlInspector.getSpecificElementByName(elemContent, "Unstructured", "urn:ihe:iti:rfd:2007");

        // Structured is checked before Unstructured, so if both are present only the structured
        // form is taken.
        if (elemStructured != null)
        {
          //If a element for structured data is available, retrieve the child, which should be the form document itself.
          //Additionally, create a new form document and set it as form document.
          Node objFormContent = getData(elemStructured);
          if (objFormContent != null)
          {
            Document xmlForm = XmlCreator.convertDocument((Element) objFormContent);
            ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
            new XmlSerializer().serialize(xmlForm, objOutStream);
            objSubmitFormRsp.setForm(objOutStream.toByteArray());
          }
        }
        else if (elemUnstructured != null)
        {
          //If an element for unstructured data is available, retrieve the text content from the element. 
          //This is automatically the form itself as a base64 string. Convert the form to a byte array.
          byte[] byteForm = Base64Util.decodeB64ToByteA(elemUnstructured.getTextContent());
          // Setting the base64 flag makes a later createSubmitFormRsp write this form back as
          // Unstructured, so the form keeps its shape on a round trip.
          objSubmitFormRsp.setForm(byteForm);

          //As we are working with a base64 content again, enable the detection by the response object.
          objSubmitFormRsp.setB64Encoded(true);
        }
      }
    }

    //Now validate the created response object.
    validateSubmitFormRsp(objSubmitFormRsp);

    return objSubmitFormRsp;
  }
  
  /**
   * Validates the given response object and throw an {@link Exception} if a specified value isn't available.
   * 
   * @param objSubmitFormRsp response object which should be checked
   * @throws Exception is thrown, if a value of the response object is not given
   */
  private void validateSubmitFormRsp(SubmitFormRsp objSubmitFormRsp) throws Exception
  {
    //Check, if the response code was given.
    if (objSubmitFormRsp.getResponseCode() == null || objSubmitFormRsp.getResponseCode().equals(""))
      throw new Exception("No value for 'responseCode' available in 'SubmitFormResponse'.");
  }

  /**
   * Creates a document for the request of the retrieve form action, containing all required data as xml.
   * 
   * @param objRetrieveFormRq primed request object for retrieve form action
   * @return document for the request of the retrieve form action
   * @throws Exception
   */
  public Document createRetrieveFormRq(RetrieveFormRq objRetrieveFormRq) throws Exception
  {
    //Create the document for the SOAP body of the retrieve form action.
    Document xmlRetrieveFormRq = XmlCreator.createDocumentWithNS("RetrieveFormRequest", "rfd", "urn:ihe:iti:rfd:2007");
    Element elemRetrieveFormRq = xmlRetrieveFormRq.getDocumentElement();
    // Namespace declaration attributes must use the xmlns namespace URI in DOM. Declaring rfd
    // explicitly on the root keeps the prefix bound when the document is serialized.
    XmlCreator.addAttributeNS(elemRetrieveFormRq, "http://www.w3.org/2000/xmlns/", "xmlns:rfd", "urn:ihe:iti:rfd:2007");
    
    //Append the tag for the prepop data.
    //If prepop data was set, add the data as child of this tag.
    //If prepop data is not available, add the tag for informing the XML parser that the tag keeps empty. 
    Element elemPrepopData = XmlCreator.appendElementNS(elemRetrieveFormRq, "urn:ihe:iti:rfd:2007", "rfd:prepopData");
    if (objRetrieveFormRq.getPrepopData() != null)
    {
      //Set prepop data as value for prepop data.
      byte[] byteXml = objRetrieveFormRq.getPrepopData();
      Document xmlPrepopData = XmlCreator.createDocument(byteXml);
      // The prepop document is imported into the request document before appending, because nodes
      // cannot move between documents directly.
      Node objPrepopContent = elemPrepopData.getOwnerDocument().importNode(xmlPrepopData.getDocumentElement(), true);
      elemPrepopData.appendChild(objPrepopContent);
    }
    else
    {
      //Add parsing 'instruction' to xml parser, which informs the parser that this tag is empty.
      XmlCreator.addAttributeNS(elemPrepopData, "http://www.w3.org/2000/xmlns/", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
      // xsi:nil is added with the plain attribute call because the xsi prefix was declared on this
      // element just before. This marks prepopData as deliberately empty rather than leaving it
      // out. On reading, getData finds no element child and the prepop data stays null.
      XmlCreator.addAttribute(elemPrepopData, "xsi:nil", "true");
    }
    
    //Append to the root element the element 'workflowData' and inside of this append all content, which is given in RetrieveFormRq.
    Element elemWorkflowData = XmlCreator.appendElementNS(elemRetrieveFormRq, "urn:ihe:iti:rfd:2007", "rfd:workflowData");
    XmlCreator.appendElementNS(elemWorkflowData, "urn:ihe:iti:rfd:2007", "rfd:formID", objRetrieveFormRq.getFormID());
    // Boolean.toString always writes "true" or "false". On reading, Boolean.parseBoolean treats
    // anything other than a case-insensitive "true" as false.
    XmlCreator.appendElementNS(elemWorkflowData, "urn:ihe:iti:rfd:2007", "rfd:encodedResponse", Boolean.toString(objRetrieveFormRq.isEncodedResponse()));
    XmlCreator.appendElementNS(elemWorkflowData, "urn:ihe:iti:rfd:2007", "rfd:archiveURL", objRetrieveFormRq.getArchiverURL());
    
    //Append tag for the document of the form context. If a context is available, add it as child of the tag.
    //Otherwise use an embedded tag, which informs the parser that the tag is empty.
    Element elemContext = XmlCreator.appendElementNS(elemWorkflowData, "urn:ihe:iti:rfd:2007", "rfd:context");
    if (objRetrieveFormRq.getContext() != null)
    {
      //Add the form context as tag content.
      byte[] byteXml = objRetrieveFormRq.getContext();
      Document xmlContext = XmlCreator.createDocument(byteXml);
      // The context document is imported into the request document before appending, for the same
      // reason as the prepop data.
      Node objContextContent = elemContext.getOwnerDocument().importNode(xmlContext.getDocumentElement(), true);
      elemContext.appendChild(objContextContent);
    }
    else
    {
      //Add parsing 'instruction' to xml parser, which informs the parser that this tag is empty.
      XmlCreator.addAttributeNS(elemContext, "http://www.w3.org/2000/xmlns/", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
      // The empty context is marked as nil the same way as the empty prepopData above.
      XmlCreator.addAttribute(elemContext, "xsi:nil", "true");
    }
    
    //Finally append the tag with instance ID from request object.
    XmlCreator.appendElementNS(elemWorkflowData, "urn:ihe:iti:rfd:2007", "rfd:instanceID", objRetrieveFormRq.getInstanceID());
    return xmlRetrieveFormRq;
  }

  /**
   * Creates a request object of the retrieve form action out of the given {@link Element} containing the whole data of the soap body.
   * 
   * @param elemSoapBody {@link Element} retrieved from soap which contains the whole body of the service response
   * @return request object of the retrieve form action
   * @throws Exception
   */
  public RetrieveFormRq createRetrieveFormRq(Element elemSoapBody) throws Exception
  {
    RetrieveFormRq objRetrieveFormRq = new RetrieveFormRq();
    Element elemRetrieveFormRq = XmlInspector.getSpecificElementByName(elemSoapBody, "RetrieveFormRequest", "urn:ihe:iti:rfd:2007");
    if (elemRetrieveFormRq == null)
      throw new Exception("Required element 'RetrieveFormRequest' is not available in soap body.");
    
    //Take over the prepop data, if given.
    Element elemPrepopData = XmlInspector.getSpecificElementByName(elemRetrieveFormRq, "prepopData", "urn:ihe:iti:rfd:2007");
    // elemPrepopData may be null when the element is absent; getData returns null for it, and the
    // prepop data is then simply not set.
    Node objPrepopContent = getData(elemPrepopData);
    if (objPrepopContent != null)
    {
      // The prepop element is serialized into a standalone byte array so the request object does
      // not depend on the SOAP DOM.
      Document xmlPrepopData = XmlCreator.convertDocument((Element) objPrepopContent);
      ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
      new XmlSerializer().serialize(xmlPrepopData, objOutStream);
      objRetrieveFormRq.setPrepopData(objOutStream.toByteArray());
    }
    
    //Read the values of the workflow data.
    Element elemWorkflowData = XmlInspector.getSpecificElementByName(elemRetrieveFormRq, "workflowData", "urn:ihe:iti:rfd:2007");
    String strFormID = XmlInspector.getContentByElementNameNS(elemWorkflowData, "formID", "urn:ihe:iti:rfd:2007");
    String strInstanceID = XmlInspector.getContentByElementNameNS(elemWorkflowData, "instanceID", "urn:ihe:iti:rfd:2007");
    // The archive URL is read from the element named archiveURL and stored as the archiver URL,
    // matching the name written in createRetrieveFormRq.
    String strArchiverURL = XmlInspector.getContentByElementNameNS(elemWorkflowData, "archiveURL", "urn:ihe:iti:rfd:2007");
    
    //A missing or empty value for the encoded response means false.
    String strEncodedResponse = XmlInspector.getContentByElementNameNS(elemWorkflowData, "encodedResponse", "urn:ihe:iti:rfd:2007");
    boolean bolEncodedResponse = false;
    // A missing or empty encodedResponse keeps the default of false instead of being parsed.
    if (strEncodedResponse != null && !strEncodedResponse.equals(""))
      bolEncodedResponse = Boolean.parseBoolean(strEncodedResponse);
    
    objRetrieveFormRq.setFormID(strFormID);
    objRetrieveFormRq.setInstanceID(strInstanceID);
    objRetrieveFormRq.setArchiverURL(strArchiverURL);
    objRetrieveFormRq.setEncodedResponse(bolEncodedResponse);
    
    //Take over the form context, if given.
    Element elemContext = XmlInspector.getSpecificElementByName(elemWorkflowData, "context", "urn:ihe:iti:rfd:2007");
    // The same null handling as for prepopData applies, so a missing or nil context leaves the
    // context unset.
    Node objContextContent = getData(elemContext);
    if (objContextContent != null)
    {
      Document xmlContext = XmlCreator.convertDocument((Element) objContextContent);
      ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
      new XmlSerializer().serialize(xmlContext, objOutStream);
      objRetrieveFormRq.setContext(objOutStream.toByteArray());
    }
    
    return objRetrieveFormRq;
  }

  /**
   * Retrieves the first relevant child element of the given element and returns it.
   * 
   * @param elemParent element containing the relevant child
   * @return relevant child element, if available, otherwise null
   * @throws Exception
   */
  private Element getData(Element elemParent) throws Exception
  {
    // A null parent yields null, which lets callers pass the result of an element lookup straight
    // in without checking it first.
    if (elemParent != null)
    {
      // The child count is read once before the loop. The list is only read here and never
      // changed, so the count stays valid for the whole loop.
      int intChildCount = elemParent.getChildNodes().getLength();
      NodeList objChildList = elemParent.getChildNodes();
      if (objChildList != null)
      {
        //Goes through all child nodes of given parent and return the first one if it's an element node.
        for (int intIndex = 0; intIndex < intChildCount; intIndex++)
        {
          //Retrieve child, check if it's of relevant type and return it.
          Node objChildNode = objChildList.item(intIndex);
          // Only element nodes count, so whitespace text, comments and processing instructions
          // before the payload are skipped. For "\n  <form/>" the text node at index 0 is passed
          // over and the form element at index 1 is returned.
          if (objChildNode != null && objChildNode.getNodeType() == Node.ELEMENT_NODE)
            return (Element) objChildNode;
        }
      }
    }
    
    //return null if no relevant child element was found. 
    return null;
  }

  /**
   * Creates a document for the response of the retrieve form action, containing all required data as xml.
   * 
   * @param objRetrieveFormRsp primed response object for retrieve form action
   * @return document for the response of the retrieve form action
   * @throws Exception
   */
  public Document createRetrieveFormRsp(RetrieveFormRsp objRetrieveFormRsp) throws Exception
  {
    //Create the document for the SOAP body of the retrieve form action.
    Document xmlRetrieveFormRsp = XmlCreator.createDocumentWithNS("RetrieveFormResponse", "rfd", "urn:ihe:iti:rfd:2007");
    Element elemRetrieveFormRsp = xmlRetrieveFormRsp.getDocumentElement();
    XmlCreator.addAttributeNS(elemRetrieveFormRsp, "http://www.w3.org/2000/xmlns/", "xmlns:rfd", "urn:ihe:iti:rfd:2007");
    
    //The form is given either as URL or as structured or unstructured content.
    Element elemForm = XmlCreator.appendElementNS(elemRetrieveFormRsp, "urn:ihe:iti:rfd:2007", "rfd:form");
    // URL again takes precedence over form bytes; with neither, the form element stays empty.
    if (objRetrieveFormRsp.getURL() != null && !objRetrieveFormRsp.getURL().equals(""))
    {
      XmlCreator.appendElementNS(elemForm, "urn:ihe:iti:rfd:2007", "rfd:URL", objRetrieveFormRsp.getURL());
    }
    else if (objRetrieveFormRsp.getForm() != null)
    {
      // Unflagged form bytes must be parsable XML because they are imported as a Structured child.
      if (objRetrieveFormRsp.isB64Encoded() == false)
      {
        //Create a document out of the form and append it to a new element "Structured".
        Document xmlForm = XmlCreator.createDocument(objRetrieveFormRsp.getForm());
        Element elemStructured = XmlCreator.appendElementNS(elemForm, "urn:ihe:iti:rfd:2007", "rfd:Structured");
        Node objFormContent = elemStructured.getOwnerDocument().importNode(xmlForm.getDocumentElement(), true);
        // The form is imported into the response document before it is appended under Structured.
        elemStructured.appendChild(objFormContent);
      }
      else
      {
        //Encode the byte array to a base64 string.
        String strB64Content = Base64Util.encodeB64(objRetrieveFormRsp.getForm());

        //Append a new element of type "Unstructured" and give the form as text content.
        XmlCreator.appendElementNS(elemForm, "urn:ihe:iti:rfd:2007", "rfd:Unstructured", strB64Content);
      }
    }
    
    // contentType and responseCode follow the form element in this fixed order. Unlike the archive
    // and submit responses, nothing is validated before they are written.
    XmlCreator.appendElementNS(elemRetrieveFormRsp, "urn:ihe:iti:rfd:2007", "rfd:contentType", objRetrieveFormRsp.getContentType());
    XmlCreator.appendElementNS(elemRetrieveFormRsp, "urn:ihe:iti:rfd:2007", "rfd:responseCode", objRetrieveFormRsp.getResponseCode());
    return xmlRetrieveFormRsp;
  }

  /**
   * Creates a response object of the retrieve form action out of the given {@link Element} containing the whole data of the soap body.
   * 
   * @param elemSoapBody {@link Element} retrieved from soap which contains the whole body of the service response
   * @return response object of the retrieve form action
   * @throws Exception
   */
  public RetrieveFormRsp createRetrieveFormRsp(Element elemSoapBody) throws Exception
  {
    RetrieveFormRsp objRetrieveFormRsp = new RetrieveFormRsp();
    Element elemRetrieveFormRsp = XmlInspector.getSpecificElementByName(elemSoapBody, "RetrieveFormResponse", "urn:ihe:iti:rfd:2007");
    if (elemRetrieveFormRsp == null)
      throw new Exception("Required element 'RetrieveFormResponse' is not available in soap body.");
    
    Element elemForm = XmlInspector.getSpecificElementByName(elemRetrieveFormRsp, "form", "urn:ihe:iti:rfd:2007");
    if (elemForm != null)
    {
      //Take the form URL if given, otherwise the structured or unstructured form content.
      String strURL = XmlInspector.getContentByElementNameNS(elemForm, "URL", "urn:ihe:iti:rfd:2007");
      if (strURL != null && !strURL.equals(""))
      {
        objRetrieveFormRsp.setURL(strURL);
      }
      else
      {
        // The Structured and Unstructured elements are looked up from the response element here,
        // while the URL above is read from the form element.
        Element elemStructured = XmlInspector.getSpecificElementByName(elemRetrieveFormRsp, "Structured", "urn:ihe:iti:rfd:2007");
        Element elemUnstructured = XmlInspector.getSpecificElementByName(elemRetrieveFormRsp, "Unstructured", "urn:ihe:iti:rfd:2007");
        
        if (elemStructured != null)
        {
          // A Structured element without an element child leaves the form null, and no exception
          // follows.
          Node objFormContent = getData(elemStructured);
          if (objFormContent != null)
          {
            Document xmlForm = XmlCreator.convertDocument((Element) objFormContent);
            ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
            new XmlSerializer().serialize(xmlForm, objOutStream);
            objRetrieveFormRsp.setForm(objOutStream.toByteArray());
          }
        }
        else if (elemUnstructured != null)
        {
          //Unstructured content is base64 encoded.
          byte[] byteForm = Base64Util.decodeB64ToByteA(elemUnstructured.getTextContent());
          objRetrieveFormRsp.setForm(byteForm);
          // The base64 flag is set so that rebuilding the response writes this form as
          // Unstructured again.
          objRetrieveFormRsp.setB64Encoded(true);
        }
      }
    }
    
    // No validation follows, so both values may be null when their elements are absent.
    String strContentType = XmlInspector.getContentByElementNameNS(elemRetrieveFormRsp, "contentType", "urn:ihe:iti:rfd:2007");
    String strResponseCode = XmlInspector.getContentByElementNameNS(elemRetrieveFormRsp, "responseCode", "urn:ihe:iti:rfd:2007");
    objRetrieveFormRsp.setContentType(strContentType);
    objRetrieveFormRsp.setResponseCode(strResponseCode);
    
    return objRetrieveFormRsp;
  }

  /**
   * Creates a document for the request of the query form action, containing all required data in xml.
   * <br>
   * The form document will be imported into the document of the request.
   * <br>
   * After the query call, one can use the retrieve form action to retrieve the form content by his own or create new out of it.
   * 
   * @param objQueryFormRq primed request object for query form action
   * @return document for the request of the query form action
   * @throws Exception
   */
  public Document createQueryFormRq(QueryFormRq objQueryFormRq) throws Exception
  {
    //Create the document for the SOAP body of the retrieve form action.
    Document xmlRetrieveFormRq = XmlCreator.createDocumentWithNS("RetrieveFormRequest", "rfd", "urn:ihe:iti:rfd:2007");
    // The query is sent as a RetrieveFormRequest with the same structure createRetrieveFormRq
    // builds. The response is read back by createQueryFormRsp.
    Element elemRetrieveFormRq = xmlRetrieveFormRq.getDocumentElement();
    XmlCreator.addAttributeNS(elemRetrieveFormRq, "http://www.w3.org/2000/xmlns/", "xmlns:rfd", "urn:ihe:iti:rfd:2007");
    
    //Append the tag for the prepop data.
    //If prepop data was set, add the data as child of this tag.
    //If prepop data is not available, add the tag for informing the XML parser that the tag keeps empty. 
    Element elemPrepopData = XmlCreator.appendElementNS(elemRetrieveFormRq, "urn:ihe:iti:rfd:2007", "rfd:prepopData");
    if (objQueryFormRq.getPrepopData() != null)
    {
      //Set prepop data as value for prepop data.
      byte[] byteXml = objQueryFormRq.getPrepopData();
      Document xmlPrepopData = XmlCreator.createDocument(byteXml);
      Node objPrepopContent = elemPrepopData.getOwnerDocument().importNode(xmlPrepopData.getDocumentElement(), true);
      elemPrepopData.appendChild(objPrepopContent);
    }
    else
    {
      //Add parsing 'instruction' to xml parser, which informs the parser that this tag is empty.
      XmlCreator.addAttributeNS(elemPrepopData, "http://www.w3.org/2000/xmlns/", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
      // The prepopData element is marked as nil in the same way as in createRetrieveFormRq, so an
      // absent value is stated explicitly.
      XmlCreator.addAttribute(elemPrepopData, "xsi:nil", "true");
    }
    
    //Append to the root element the element 'workflowData' and inside of this append all content, which is given in QueryFormRq.
    Element elemWorkflowData = XmlCreator.appendElementNS(elemRetrieveFormRq, "urn:ihe:iti:rfd:2007", "rfd:workflowData");
    // The children are written in a fixed order: formID, encodedResponse, archiveURL, context,
    // then instanceID. Reading locates them by name, not by position.
    XmlCreator.appendElementNS(elemWorkflowData, "urn:ihe:iti:rfd:2007", "rfd:formID", objQueryFormRq.getFormID());
    XmlCreator.appendElementNS(elemWorkflowData, "urn:ihe:iti:rfd:2007", "rfd:encodedResponse", Boolean.toString(objQueryFormRq.isEncodedResponse()));
    XmlCreator.appendElementNS(elemWorkflowData, "urn:ihe:iti:rfd:2007", "rfd:archiveURL", objQueryFormRq.getArchiverURL());
    
    //Append tag for the document of the form context. If a context is available, add it as child of the tag.
    //Otherwise use an embedded tag, which informs the parser that the tag is empty.
    Element elemContext = XmlCreator.appendElementNS(elemWorkflowData, "urn:ihe:iti:rfd:2007", "rfd:context");
    if (objQueryFormRq.getContext() != null)
    {
      //Add the form context as tag content.
      byte[] byteXml = objQueryFormRq.getContext();
      Document xmlContext = XmlCreator.createDocument(byteXml);
      Node objContextContent = elemContext.getOwnerDocument().importNode(xmlContext.getDocumentElement(), true);
      elemContext.appendChild(objContextContent);
    }
    else
    {
      //Add parsing 'instruction' to xml parser, which informs the parser that this tag is empty.
      XmlCreator.addAttributeNS(elemContext, "http://www.w3.org/2000/xmlns/", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
      // The empty context is marked as nil the same way as the empty prepopData above.
      XmlCreator.addAttribute(elemContext, "xsi:nil", "true");
    }
    
    //Finally append the tag with instance ID from request object.
    XmlCreator.appendElementNS(elemWorkflowData, "urn:ihe:iti:rfd:2007", "rfd:instanceID", objQueryFormRq.getInstanceID());
    return xmlRetrieveFormRq;
  }

  /**
   * Creates a response object of the query form action out of the given {@link Element} containing the whole data of the soap body.
   * <br>
   * Additionally, the form content will be stored within the data store of the session so that one is able to work with the document. Its content will be made available by this object as URL for the used session area.
   * <br>
   * After the query call, one can use the retrieve form action to retrieve the form content by his own or create new out of it.
   * 
   * @param log {@link STLSoap} for creating log entries
   * @param objSession current session
   * @param elemSoapBody {@link Element} retrieved from soap which contains the whole body of the service response
   * @param strUniqueID unique ID
   * @param strFormID ID of the form
   * @return response object of query form action
   * @throws Exception
   */
  public QueryFormRsp createQueryFormRsp(STLSoap log, EhrSessionBase objSession, Element elemSoapBody, String strUniqueID, String strFormID) throws Exception
  {
    // This opens a log part that the finally block closes with stopActPart. The part is therefore
    // closed on every exit, including the exceptions thrown inside the try.
    log.startPart(getClass(), "createQueryFormRsp");
    try
    {
      //Create the response object.
      QueryFormRsp objQueryFormRsp = new QueryFormRsp();
      // The unique ID and form ID come from the caller, not from the SOAP body. They are set
      // before parsing, but an exception below still discards the whole object.
      objQueryFormRsp.setUniqueId(strUniqueID);
      objQueryFormRsp.setFormID(strFormID);
      
      Element elemRetrieveFormRsp = XmlInspector.getSpecificElementByName(elemSoapBody, "RetrieveFormResponse", "urn:ihe:iti:rfd:2007");
      if (elemRetrieveFormRsp == null)
        throw new Exception("Required element 'RetrieveFormResponse' is not available in soap body.");
      
      //A response code of 400 means that the form is unknown.
      String strResponseCode = XmlInspector.getContentByElementNameNS(elemRetrieveFormRsp, "responseCode", "urn:ihe:iti:rfd:2007");
      // Only the exact text "400" is rejected. A missing response code and every other value carry
      // on to the form parsing below.
      if (strResponseCode != null && strResponseCode.equals("400"))
        throw new Exception("The form is unknown, cannot retrieve it.");
      
      Element elemForm = XmlInspector.getSpecificElementByName(elemRetrieveFormRsp, "form", "urn:ihe:iti:rfd:2007");
      // A response without a form element is not an error. The returned object then carries only
      // the unique ID and form ID taken from the parameters.
      if (elemForm != null)
      {
        String strURL = XmlInspector.getContentByElementNameNS(elemForm, "URL", "urn:ihe:iti:rfd:2007");
        // A non-empty URL takes precedence, so Structured and Unstructured are not read at all in
        // that case.
        if (strURL != null && !strURL.equals(""))
        {
          //Just take over the returned URL.
          objQueryFormRsp.setURL(strURL);
        }
        else
        {
          //The returned form is either structured or an unstructured in the received document.
          //Lookup up both and take the one, which indicates that this content was returned.
          Element elemStructured = XmlInspector.getSpecificElementByName(elemForm, "Structured", "urn:ihe:iti:rfd:2007");
          Element elemUnstructured = XmlInspector.getSpecificElementByName(elemForm, "Unstructured", "urn:ihe:iti:rfd:2007");
          
          //Now try to retrieve the content of the form out of this provided document. Unstructured means Base64 encoded.
          byte[] byteForm = null;
          // Structured content is checked before Unstructured, so if both are present the
          // unstructured payload is ignored.
          if (elemStructured != null)
          {
            Node objFormContent = getData(elemStructured);
            if (objFormContent != null)
            {
              Document xmlForm = XmlCreator.convertDocument((Element) objFormContent);
              ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
              new XmlSerializer().serialize(xmlForm, objOutStream);
              byteForm = objOutStream.toByteArray();
            }
          }
          else if (elemUnstructured != null)
          {
            // The Unstructured text is treated as base64 and decoded to the raw form bytes before
            // they are stored.
            byteForm = Base64Util.decodeB64ToByteA(elemUnstructured.getTextContent());
          }
          
          //Check, if we could retrieve anything. If not, throw an exception.
          //Otherwise create a store obj for creating a new loader URI fpr it in the given session.
          if (byteForm == null)
            throw new Exception("Couldn't create a URL for requested form content.");
          else
          {
            //Lookup the current content type and retrieve the file extension for it. This will be used to create correct loader URI.
            String strContentType = XmlInspector.getContentByElementNameNS(elemRetrieveFormRsp, "contentType", "urn:ihe:iti:rfd:2007");
            // The file extension is derived from the contentType returned with the response, not
            // from the form bytes themselves.
            String strExtension = MimeType.getFileExtensionForMimeType(strContentType);
            log.info("createQueryFormRsp: Create loader URI for form with content type '" + strContentType + "' and extension '" + strExtension + "'.");
            
            //Retrieve the DataStore session, set behavior and file name and parts for it.
            DataStoreEBPAccess dataStore = (DataStoreEBPAccess) objSession.getPluginAccess(DataStoreEBPCreator.PLUGIN_NAME);
            // The behavior values are passed as given to the data store.
            SDSMemBehavior behav = new SDSMemBehavior(new int[]{2, 1});
            // The file name is the current time in milliseconds joined with the extension looked
            // up above. For example 12345 and "xml" give "12345.xml". The stored object's
            // extension is used again below to build the loader URI.
            SDSServletExecStoreObjBase sdsStoreData = new SDSServletExecStoreObjBase(byteForm, strContentType, System.currentTimeMillis() + "." + strExtension);
            
            //Store the content and create the URL for it.
            SDSStoreRq storeRq = new SDSStoreRq(dataStore.getSessionArea(), sdsStoreData, behav, null);
            // The form bytes are written into the session's data store. The resulting URL is valid
            // only within that session area.
            SDSStoreRsp storeRsp = dataStore.storeData(storeRq, log);
            // The loader URI is built for the same session area the data was stored in. Using a
            // different area here would give a URL that does not resolve to the stored form.
            strURL = storeRsp.createLoaderUri(dataStore.getSessionArea(), sdsStoreData.getFileExt());
            objQueryFormRsp.setURL(strURL);
            
            log.info("createQueryFormRsp: URL of form: " + strURL);
          }
        }
      }
      
      return objQueryFormRsp;
    }
    finally
    {
      // This always closes the log part opened at the start of the method.
      log.stopActPart();
    }
  }
}
