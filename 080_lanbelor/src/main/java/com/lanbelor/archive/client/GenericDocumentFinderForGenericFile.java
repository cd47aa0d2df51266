/*
 * Resolves archive metadata for one generic file by chaining four SOAP calls on the same endpoint
 * and credentials. It fetches the generic file and reads its generic container key, then fetches
 * that container and reads its document key. It then fetches the document, reads its instance UID,
 * and runs a generic-document search on that UID. Each step passes a single text value to the
 * next. The first generic-file response is kept so the extractor can merge it with the search
 * result, and a missing key at any later step ends the chain with null rather than an error.
 */
package com.lanbelor.archive.client;

import com.lanbelor.archive.client.extractor.DocumentExtractor;
import com.lanbelor.archive.client.soap.FindGenericDocumentCreator;
import com.lanbelor.archive.client.soap.GetDocumentCreator;
import com.lanbelor.archive.client.soap.GetGenericContainerCreator;
import com.lanbelor.archive.client.soap.GetGenericFileCreator;
import com.lanbelor.archive.client.soap.XMLUtils;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.time.DateTimeUtils;
import com.lanbelor.translog.soap.STLSoap;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 * This class finds the Document Metadata of a specific Document given it's GenericFilePK.
 */
public class GenericDocumentFinderForGenericFile extends ArchiveClient {
	
	public GenericDocumentFinderForGenericFile(WSE endpoint) {
        super(endpoint);
    }
    
    public GenericDocumentFinderForGenericFile(WSE endpoint, boolean logSoap) {
        super(endpoint, logSoap);
    }

    /**
     * stl must be non-null, since it is written to before the first request. unitNames and
     * maxResults are used only by the final search. The method returns null when the container
     * key, document key or instance UID is absent, and any failure that is not an SException is
     * wrapped as DocumentRetrieveFailed with the cause kept.
     */
    public DocumentMetadata findDocument(String genericFilePK, String[] unitNames, int maxResults, STLSoap stl) throws SException {    	
        DocumentMetadata ret = null;
        try {    	        	
        	stl.info(DateTimeUtils.currentTime() + ": Creating And Sending SOAP Request Message");            
            SOAPMessage rsp = createAndSend(new GetGenericFileCreator(endpoint.url(), endpoint.userAuthentication().userName(),
            		endpoint.userAuthentication().password(), genericFilePK), stl);            

            stl.info(DateTimeUtils.currentTime() + ": Parsing Archive Response");            
            // RETRIEVE THE RETURN ELEMENT FROM THE RESPONSE
            Element genericFileResponse = XMLUtils.getFirstChildElement(XMLUtils.getFirstChildElement(rsp.getSOAPBody(), "getGenericFileResponse"), "return");

            // Only the first response is checked this strictly: a missing return element here is
            // EmptyDocumentRetrieved, while missing elements in later responses only leave ret
            // null.
            if(genericFileResponse == null) {
                throw new SException(SExceptionInfoArchiveClient.EmptyDocumentRetrieved, "Empty Response from Archive", "GenericFileResponse");
            }
            
            Element genericContainerPK = XMLUtils.getFirstChildElement(genericFileResponse, "genericContainerPk"); // GET THE DOCUMENT'S GENERIC CONTAINER PRIMARY KEY
            
            // A file with no container key ends the lookup here, and the method returns null
            // without sending further requests.
            if(genericContainerPK != null) { // CHECK THAT THE PK IS NOT NULL
            	stl.info(DateTimeUtils.currentTime() + ": Creating And Sending SOAP Request Message");            
                rsp = createAndSend(new GetGenericContainerCreator(endpoint.url(), endpoint.userAuthentication().userName(),
            				endpoint.userAuthentication().password(), genericContainerPK.getTextContent()), stl); // GET THE GENERIC CONTAINER
            	
            	stl.info(DateTimeUtils.currentTime() + ": Parsing Archive Response");            
                Element genericContainerResponse = XMLUtils.getFirstChildElement(XMLUtils.getFirstChildElement(rsp.getSOAPBody(), "getGenericContainerResponse"), "return");
            	Element documentPk = XMLUtils.getFirstChildElement(genericContainerResponse, "documentPk"); // GET THE DOCUMENT PRIMARY KEY
            	
            	if(documentPk != null) { // CHECK THAT THE PK IS NOT NULL
            		stl.info(DateTimeUtils.currentTime() + ": Creating And Sending SOAP Request Message");                       
                    rsp = createAndSend(new GetDocumentCreator(endpoint.url(), endpoint.userAuthentication().userName(),
            				endpoint.userAuthentication().password(), documentPk.getTextContent()), stl); // GET THE DOCUMENT (DETAILS)
            		
            		stl.info(DateTimeUtils.currentTime() + ": Parsing Archive Response");            
                    Element getDocumentResponse = XMLUtils.getFirstChildElement(XMLUtils.getFirstChildElement(rsp.getSOAPBody(), "getDocumentResponse"), "return");
            		Element documentInstanceUid = XMLUtils.getFirstChildElement(getDocumentResponse, "instanceUid"); // GET THE DOCUMENT UNIQUE INSTANCE ID
            		
            		if(documentInstanceUid != null) { // CHECK THAT THE UNIQUE ID IS NOT NULL
                        rsp = createAndSend(new FindGenericDocumentCreator(endpoint.url(), endpoint.userAuthentication().userName(),
            				endpoint.userAuthentication().password(), documentInstanceUid.getTextContent(), unitNames, maxResults), stl); // GET THE DOCUMENT MATCHING THE UID
            		
                        stl.info(DateTimeUtils.currentTime() + ": Parsing Archive Response");                    
                        Element genericDocuementResponse = XMLUtils.getFirstChildElement(XMLUtils.getFirstChildElement(rsp.getSOAPBody(), "findGenericDocumentsResponse"), "return");
                        // genericFileResponse from the first call is passed along so the extractor
                        // can combine file-level data with the found document, which is why that
                        // element is held across three later requests.
                        ret = DocumentExtractor.extractGenericDocumentMetadata(genericDocuementResponse, genericFileResponse);            		
            		}
            	}
            }
            
            return ret;
        } catch (Exception e) {
        	// An SException raised inside the try, such as the empty-response one above, is
        	// rethrown unchanged so its specific code survives. catch (Exception) does not cover
        	// Errors, which pass through unwrapped.
        	if (e instanceof SException) {
                throw (SException) e;
            }
            throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, e.getMessage(), "DocumentRetrieve", e);
        }
    }
}
