/*
 * Builds SOAP 1.1 request messages for the archive service. Each subclass supplies the body
 * element through createBodyRootElement. The base class wraps that element in an envelope whose
 * header holds WS-Addressing Action, ReplyTo and MessageID entries and a WS-Security UsernameToken
 * with the stored user and password. createSOAPDocument assembles the DOM. createSOAPMessage
 * serializes it and parses the bytes back into a SAAJ message, while createSOAPMessage2 sets the
 * DOM directly as the SOAP part with fixed multipart headers. The static helpers build the patient
 * and document fuzzy-search elements that search requests place in their bodies.
 */
package com.lanbelor.archive.client.soap;

import com.sun.xml.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ArchiveSoapMessageCreator 
{
   /**
    * The WS-Security type URI stating that the password element holds the password as plain text
    * rather than a digest.
    */
   public static final String TOKEN_TYPE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText";
   private String user;   
   private String password;
   private String action;
   private String endpoint;
      
   public ArchiveSoapMessageCreator(String action, String endpoint, String user, String password) 
   {
      this.action = action;
      this.endpoint = endpoint;
      this.user = user;  
      this.password = password; 
   }
   
   /**
    * Every criterion except patientId is written as a null element, and highQualityOnly is fixed
    * to false, so the patient id is the only value supplied.
    */
   protected static Element createPatientSearchElement(Document parent, String patientId) {
      
      Element ret = parent.createElementNS("http://www.icoserve.com/types", "ns2:patientFuzzySearch");
      ret.appendChild(XMLUtils.createNullElement(parent, "alternatePatientId"));
      ret.appendChild(XMLUtils.createNullElement(parent, "birthDateFrom"));
      ret.appendChild(XMLUtils.createNullElement(parent, "birthDateTo"));
      ret.appendChild(XMLUtils.createNullElement(parent, "firstName"));
      ret.appendChild(XMLUtils.createElement(parent, "highQualityOnly", "false"));
      ret.appendChild(XMLUtils.createNullElement(parent, "lastName"));
      ret.appendChild(XMLUtils.createElement(parent, "patientId", patientId));      
      return ret;
   }   
   
   /**
    * Only the unit names are set; every date and UID criterion becomes a null element.
    */
   protected static Element createDocumentSearchElement(Document parent, String[] unitNames) {
      return createDocumentSearchElement(parent, null, null, null, null, null, unitNames);
   }   
   
   /**
    * Every criterion is always present: a null argument becomes a null element instead of being
    * left out, which keeps a fixed element order. Date bounds arrive as strings that are already
    * formatted.
    */
   protected static Element createDocumentSearchElement(Document parent, String createdFrom, String createdTo, String modifiedFrom, String modifiedTo, String instanceUid, String[] unitNames) {
      
      Element ret = parent.createElementNS("http://www.icoserve.com/types", "ns2:documentFuzzySearch");
      ret.appendChild(XMLUtils.createNullElement(parent, "accessionNumber"));
      ret.appendChild(XMLUtils.createNullElement(parent, "description"));
      if (createdFrom != null) {
         ret.appendChild(XMLUtils.createElement(parent, "documentCreatedWhenFrom", createdFrom));
      }
      else {
         ret.appendChild(XMLUtils.createNullElement(parent, "documentCreatedWhenFrom"));
      }
      
      if (createdTo != null) {
         ret.appendChild(XMLUtils.createElement(parent, "documentCreatedWhenTo", createdTo));
      }
      else {
         ret.appendChild(XMLUtils.createNullElement(parent, "documentCreatedWhenTo"));
      }      

      if (modifiedFrom != null) {
         ret.appendChild(XMLUtils.createElement(parent, "modificationDateFrom", modifiedFrom));
      }
      else {
         ret.appendChild(XMLUtils.createNullElement(parent, "modificationDateFrom"));
      }      
      
      if (modifiedTo != null) {
         ret.appendChild(XMLUtils.createElement(parent, "modificationDateTo", modifiedTo));
      }
      else {
         ret.appendChild(XMLUtils.createNullElement(parent, "modificationDateTo"));
      }            
      
      if (instanceUid != null) {
         ret.appendChild(XMLUtils.createElement(parent, "instanceUid", instanceUid));
      }
      else {
         ret.appendChild(XMLUtils.createNullElement(parent, "instanceUid"));
      }            
      
      // Adds one organizationalUnitNames element per entry. A null or empty array adds none.
      if (unitNames != null) {
         for (String unit : unitNames) {
            ret.appendChild(XMLUtils.createElement(parent, "organizationalUnitNames", unit));
         }           
      }   
      
      return ret;
   }   

   /**
    * Hands the DOM to SAAJ without serializing it, then sets the MIME headers. The boundary and
    * start values are fixed text, not taken from the message.
    */
   public SOAPMessage createSOAPMessage2() throws SOAPException, ParserConfigurationException, IOException 
   { 
      SOAPMessage ret = null;
      
      Document document = createSOAPDocument();
      if (document != null) {  
         MessageFactory messageFactory = new SOAPMessageFactory1_1Impl();
         ret = messageFactory.createMessage();

         SOAPPart soapPart = ret.getSOAPPart();
         DOMSource domSource = new DOMSource(document); 
         soapPart.setContent(domSource);
         MimeHeaders mh = ret.getMimeHeaders();
         mh.addHeader("Content-Type", "multipart/related;start-info=\"application/soap+xml\";type=\"application/xop+xml\";boundary=\"----=_Part_1_84804799.1485439138331\"; start=\"<a7fe0cf9-38ba-4ac2-93fe-c8e4ef61bfdd>\";");  
         // setHeader replaces any existing SOAPAction with this creator's action.
         mh.setHeader("SOAPAction", action);
         mh.setHeader("Accept", "application/soap+xml, text/html, image/gif, image/jpeg");               
      }
      return ret;
   } 
   
   public SOAPMessage createSOAPMessage() throws SOAPException, ParserConfigurationException, IOException {
      SOAPMessage ret = null;
      
      // The DOM is serialized to bytes, and SAAJ then builds the message by parsing that stream.
      byte[] document = XMLUtils.serialize(createSOAPDocument());
      if (document != null) {        
         try (ByteArrayInputStream bais = new ByteArrayInputStream(document)) { 
            MessageFactory messageFactory = new SOAPMessageFactory1_1Impl();
            ret = messageFactory.createMessage(null, bais);     
            MimeHeaders mh = ret.getMimeHeaders();  
            mh.setHeader("SOAPAction", action);
         } 
      }      
      return ret;
   }
   
   public Document createSOAPDocument() throws SOAPException, ParserConfigurationException 
   {  
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      Document soap = dbf.newDocumentBuilder().newDocument();
      Element envelope = soap.createElementNS("http://schemas.xmlsoap.org/soap/envelope/", "soapenv:Envelope");
      soap.appendChild(envelope);
      Element header = soap.createElementNS("http://schemas.xmlsoap.org/soap/envelope/", "soapenv:Header");
      envelope.appendChild(header);
      
      // The header order is fixed: addressing entries come first, then the security block. The
      // body is added after the header.
      appendAddressingHeader(header, endpoint, action);
      appendSecurityHeader(header, user, password);        
      
      Element body = soap.createElementNS("http://schemas.xmlsoap.org/soap/envelope/", "soapenv:Body");
      envelope.appendChild(body);       
      // The subclass gets this same document, so the element it returns belongs to it and can be
      // appended.
      body.appendChild(createBodyRootElement(soap));          
      
      return soap;
   }   
   
   /**
    * Subclasses must create their request element from the given document.
    */
   abstract protected Element createBodyRootElement(Document parent);
   
   private static void appendSecurityHeader(Element header, String user, String password) {
      Element security = header.getOwnerDocument().createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd" , "wsse:Security");
      header.appendChild(security);
      // Under SOAP, mustUnderstand=1 requires the receiver to process this header block or return
      // a fault.
      security.setAttributeNS("http://schemas.xmlsoap.org/soap/envelope/" , "soapenv:mustUnderstand", "1");
      
      Element userNameToken = header.getOwnerDocument().createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd" , "wsse:UsernameToken");
      security.appendChild(userNameToken);      
      // The token id is fixed text, so every message carries the same id.
      userNameToken.setAttributeNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd" , "wsu:Id", "UsernameToken-1");

      Element userName = header.getOwnerDocument().createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd" , "wsse:Username");
      userNameToken.appendChild(userName);
      userName.setTextContent(user);
      
      Element pwd = header.getOwnerDocument().createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd" , "wsse:Password");
      userNameToken.appendChild(pwd);
      pwd.setTextContent(password);
      // Type is set without a namespace, as the UsernameToken profile expects.
      pwd.setAttribute("Type", TOKEN_TYPE);    
   }
   
   private static void appendAddressingHeader(Element header, String endpoint, String action) {
      // Action repeats the SOAPAction value. The anonymous ReplyTo address tells the service to
      // answer on the same connection.
      header.appendChild(XMLUtils.createElement(header.getOwnerDocument(), "Action", "http://www.w3.org/2005/08/addressing", "", action));
      
      Element replyTo = header.getOwnerDocument().createElementNS("http://www.w3.org/2005/08/addressing" , "ReplyTo");
      replyTo.appendChild(XMLUtils.createElement(header.getOwnerDocument(), "Address", "http://www.w3.org/2005/08/addressing", "", "http://www.w3.org/2005/08/addressing/anonymous"));      
      header.appendChild(replyTo);
      
      // A random UUID gives each call to createSOAPDocument a new MessageID.
      header.appendChild(XMLUtils.createElement(header.getOwnerDocument(), "MessageID", "http://www.w3.org/2005/08/addressing", "", "uuid:" + UUID.randomUUID().toString()));      
   }
}
