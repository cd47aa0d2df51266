/*
 * Calls the remote document service to fetch one document's content. retrieve packs the document
 * id, repository, session id and patient id with its domain into one request. It sends the request
 * through a port that getDocumentServicePort creates lazily from the WSDL bundled on the
 * classpath.
 */
package com.lanbelor.ipack.ws.client;

import com.lanbelor.ipack.ws.document.ContentCT;
import com.lanbelor.ipack.ws.document.DocumentIdCT;
import com.lanbelor.ipack.ws.document.DocumentService;
import com.lanbelor.ipack.ws.document.DocumentServicePortType;
import com.lanbelor.ipack.ws.document.PatientIdCT;
import com.lanbelor.ipack.ws.document.RetrieveDocumentInputCT;
import com.lanbelor.ipack.ws.document.RetrieveDocumentOutputCT;
import com.lanbelor.ws.soap.JAXWSClient;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.soap.AddressingFeature;

public class DocumentClient extends JAXWSClient {

	/**
	 * Static, so every DocumentClient shares one service; each instance keeps its own port.
	 */
	private static DocumentService documentService = null;
	private DocumentServicePortType documentPort = null;

	protected final synchronized DocumentServicePortType getDocumentServicePort() throws SOAPException {
		if (documentService == null) {
			URL localWSDL = new WSDLurl().getDocumentServiceWSDL();
			documentService = new DocumentService(localWSDL, new QName("http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", "DocumentService"));
		}
		if (documentPort == null) {
			// With addressing on, the port is created with WS-Addressing enabled and required.
			if (isAddressingFeature())
				documentPort = documentService.getDocumentServicePort(new AddressingFeature(true, true));
			else
				documentPort = documentService.getDocumentServicePort();
		}
		// Runs on every call, not only when the port is created, so the port is reconfigured
		// before each request.
		setConnectionProperties((BindingProvider)documentPort);
		return documentPort;
	}

	/**
	 * Expects a session id such as the one SessionClient.login returns.
	 */
	public ContentCT retrieve(String documentId, String repositoryOID, String patientID, String patientDomain, String sessionID) throws SOAPException {
		RetrieveDocumentInputCT retrieveDocumentInputCT = new RetrieveDocumentInputCT();
		DocumentIdCT documentIdentification = new DocumentIdCT();
		documentIdentification.setId(documentId);
		documentIdentification.setRepositoryId(repositoryOID);
		retrieveDocumentInputCT.setDocumentId(documentIdentification);
		retrieveDocumentInputCT.setSessionId(sessionID);
		PatientIdCT patientIdentification = new PatientIdCT();
		patientIdentification.setIdValue(patientID);
		patientIdentification.setOid(patientDomain);
		retrieveDocumentInputCT.setPatientId(patientIdentification);
		RetrieveDocumentOutputCT output = getDocumentServicePort().retrieveDocument(retrieveDocumentInputCT);
		// If the response has no result, this line throws NullPointerException.
		return output.getResult().getDocumentContent();
	}

}
