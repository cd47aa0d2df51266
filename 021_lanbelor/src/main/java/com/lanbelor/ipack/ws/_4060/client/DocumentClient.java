/*
 * Fetches one document's content from a SOAP document service. retrieve packs the document id,
 * repository id, patient id with its domain, and session id into a request, then sends it through
 * the port from getDocumentServicePort. The service object is static, so every client instance
 * shares it, while each instance keeps its own port; both are built on first use from a WSDL that
 * WSDLurl finds on the classpath.
 */
package com.lanbelor.ipack.ws._4060.client;

import com.lanbelor.ipack.ws._4060.document.DocumentService;
import com.lanbelor.ipack.ws._4060.document.DocumentServicePortType;
import com.lanbelor.ipack.ws._4060.documentmessageinput.RetrieveDocumentRequest;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.RetrieveDocumentResponse;
import com.lanbelor.ipack.ws._4060.informationmodel.Content;
import com.lanbelor.ipack.ws._4060.informationmodel.DocumentId;
import com.lanbelor.ipack.ws._4060.informationmodel.PatientId;
import com.lanbelor.ws.soap.JAXWSClient;

import java.net.URL;

import javax.xml.soap.SOAPException;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.soap.AddressingFeature;

public class DocumentClient extends JAXWSClient {
	// web service instance
	private static DocumentService documentService = null;
	
	// port instances (in a multi threaded environment, port instances should be unique per thread!)
	private DocumentServicePortType documentPort = null;

	/**
	 * Builds the shared service at most once, then this instance's port at most once; connection
	 * properties are reapplied on every call, not only when the port is first made.
	 */
	protected final synchronized DocumentServicePortType getDocumentServicePort() throws SOAPException {
		if (documentService == null) {
			// initialize web service client-side representation
			URL localWSDL = new WSDLurl().getDocumentServiceWSDL();
			documentService = new DocumentService(localWSDL);
		}

		if (documentPort == null) {
			// The addressing choice is read only when the port is created, so later changes to the
			// setting leave an existing port as it was.
			if (isAddressingFeature()) {
				// enables WS Addressing
				documentPort = documentService.getDocumentServicePort(new AddressingFeature(true, true));
			} else {
				documentPort = documentService.getDocumentServicePort();
			}
		}

		// set up connection properties for the port
		setConnectionProperties((BindingProvider)documentPort);

		return documentPort;
	}
	
	/**
	 * patientDomain goes into the patient id's oid field and repositoryOID into the document id's
	 * repository id; sessionID may be one returned by SessionClient.login.
	 */
	public Content retrieve(String documentId, String repositoryOID, String patientID, String patientDomain, String sessionID) throws SOAPException {

		// create document id
		RetrieveDocumentRequest retrieveDocumentRequest = new RetrieveDocumentRequest();
		DocumentId documentIdentification = new DocumentId();
		documentIdentification.setId(documentId);
		documentIdentification.setRepositoryId(repositoryOID);
		
		retrieveDocumentRequest.setDocumentId(documentIdentification);
		retrieveDocumentRequest.setSessionId(sessionID);
		PatientId patientIdentification = new PatientId();
	
		patientIdentification.setValue(patientID);
		patientIdentification.setOid(patientDomain);
		retrieveDocumentRequest.setPatientId(patientIdentification);
		
	    RetrieveDocumentResponse output = getDocumentServicePort().retrieveDocument(retrieveDocumentRequest);
		
		return output.getDocumentContent();									
	}
}
