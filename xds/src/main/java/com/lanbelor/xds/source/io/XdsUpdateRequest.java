package com.lanbelor.xds.source.io;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Sends metadata updates (ITI-57 Update Document Set) to an XDS.b registry endpoint.
 */
public class XdsUpdateRequest
{
	public static final String ACTION = "urn:ihe:iti:2010:UpdateDocumentSet";
	public static final String REMOVE_DOCUMENTS_ACTION = "urn:ihe:iti:2017:RemoveDocuments";
	public static final String DELETE_DOCUMENT_SET_ACTION = "urn:ihe:iti:2010:DeleteDocumentSet";
	public static final String RESTRICTED_UPDATE_ACTION = "urn:ihe:iti:2018:RestrictedUpdateDocumentSet";
	public static final String FAILURE = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure";

	/**
	 * Sends the update (a SubmitObjectsRequest, see MetadataUpdateCreator).
	 *
	 * @return the registry's SOAP response
	 */
	public SOAPMessage updateDocumentSet(Document iti57, XdsB12Endpoint endpoint, STLSoap stl) throws Exception
	{
		stl.debug("ITI-57 Update Document Set to " + endpoint.getUrl());
		SOAPMessage soapRq = new SoapMessageCreator().createSoap(new SoapParameter(endpoint, ACTION), iti57);
		return new SusiSoapClient(endpoint.getUrl(), endpoint.getSecurityTokens(), stl).processSoap(soapRq);
	}

	/**
	 * Sends the update (ITI-57) and checks the registry's answer.
	 *
	 * @throws SException when the registry answers a fault or failure
	 */
	public SOAPMessage updateDocumentSet(Document iti57, SoapEndpoint endpoint, XdsAuditParameter audit, STLSoap stl) throws Exception
	{
		stl.debug("ITI-57 Update Document Set for " + audit + " to " + endpoint.getUrl());
		return checked(send(iti57, endpoint, ACTION, stl), SExceptionInfoXDS.UpdateDocumentException);
	}

	/**
	 * Sends the update as ITI-92 Restricted Update Document Set and checks the registry's answer.
	 *
	 * @throws SException when the registry answers a fault or failure
	 */
	public SOAPMessage restrictedUpdateDocumentSet(Document iti92, SoapEndpoint endpoint, XdsAuditParameter audit, STLSoap stl) throws Exception
	{
		stl.debug("ITI-92 Restricted Update Document Set for " + audit + " to " + endpoint.getUrl());
		return checked(send(iti92, endpoint, RESTRICTED_UPDATE_ACTION, stl), SExceptionInfoXDS.UpdateDocumentException);
	}

	/**
	 * Sends ITI-86 Remove Documents (see MetadataUpdateCreator.createRemoveDocuments) to a repository.
	 *
	 * @throws SException when the repository answers a fault or failure
	 */
	public SOAPMessage removeDocuments(Document iti86, SoapEndpoint endpoint, XdsAuditParameter audit, STLSoap stl) throws Exception
	{
		stl.debug("ITI-86 Remove Documents for " + audit + " to " + endpoint.getUrl());
		return checked(send(iti86, endpoint, REMOVE_DOCUMENTS_ACTION, stl), SExceptionInfoXDS.DeleteDocumentException);
	}

	/**
	 * Sends ITI-62 Delete Document Set (see MetadataUpdateCreator.createDeleteDocumentSet) to a registry.
	 *
	 * @throws SException when the registry answers a fault or failure
	 */
	public SOAPMessage deleteDocumentSet(Document iti62, SoapEndpoint endpoint, STLSoap stl) throws Exception
	{
		stl.debug("ITI-62 Delete Document Set to " + endpoint.getUrl());
		return checked(send(iti62, endpoint, DELETE_DOCUMENT_SET_ACTION, stl), SExceptionInfoXDS.DeleteDocumentException);
	}

	/**
	 * Sends ITI-62 Delete Document Set for the audit's patient.
	 */
	public SOAPMessage deleteDocumentSet(Document iti62, SoapEndpoint endpoint, XdsAuditParameter audit, STLSoap stl) throws Exception
	{
		stl.debug("ITI-62 Delete Document Set for " + audit);
		return deleteDocumentSet(iti62, endpoint, stl);
	}

	private static SOAPMessage send(Document rq, SoapEndpoint endpoint, String action, STLSoap stl) throws Exception
	{
		SOAPMessage soapRq = new SoapMessageCreator().createSoap(new SoapParameter(endpoint, action), rq);
		return new SusiSoapClient(endpoint.getUrl(), endpoint.getSecurityTokens(), stl).processSoap(soapRq);
	}

	/**
	 * The response, unless it is a fault or a RegistryResponse with status Failure.
	 */
	private static SOAPMessage checked(SOAPMessage rsp, SExceptionInfoXDS info) throws Exception
	{
		if (rsp.getSOAPBody().hasFault())
			throw new SException(info, rsp.getSOAPBody().getFault().getFaultString());
		for (Node n = rsp.getSOAPBody().getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && FAILURE.equals(((Element) n).getAttribute("status")))
			{
				StringBuilder errors = new StringBuilder("answered failure");
				NodeList nl = ((Element) n).getElementsByTagNameNS("*", "RegistryError");
				for (int i = 0; i < nl.getLength(); i++)
					errors.append("; ").append(((Element) nl.item(i)).getAttribute("errorCode")).append(": ")
							.append(((Element) nl.item(i)).getAttribute("codeContext"));
				throw new SException(info, errors.toString());
			}
		}
		return rsp;
	}
}
