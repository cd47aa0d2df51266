package com.lanbelor.xds.source.io;

import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.SourceDocumentItem;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Submits documents with their metadata to an XDS.b repository: Provide and Register Document Set
 * (ITI-41), the documents inline (base64) beside the SubmitObjectsRequest.
 */
public class XdsSourceRequest
{
	public static final String	ACTION		= "urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b";
	public static final String	XDSB_NS		= "urn:ihe:iti:xds-b:2007";
	public static final String	SUCCESS		= "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success";

	private boolean xdmImport = false;

	/**
	 * @param xdmImport true while the submission comes from XDM media: the URI slots, which name
	 *        files on the media, are not sent
	 */
	public void setXdmImport(boolean xdmImport)
	{
		this.xdmImport = xdmImport;
	}

	/**
	 * Sends the submission to the repository of the XDS.b endpoint (as the request below, without
	 * audit parameter).
	 *
	 * @return the repository's answer
	 */
	public SOAPMessage request(Document sor, SourceDocumentItem[] items, XdsB12Endpoint endpoint, STLSoap log) throws Exception
	{
		return request(sor, items, endpoint, null, log);
	}

	/**
	 * Sends the submission and checks the repository's answer.
	 *
	 * @param sor the SubmitObjectsRequest (ebXML 2.1 or 3.0); each document's ExtrinsicObject id is
	 *        the item's document id (else its metadata's entryUUID)
	 * @throws SOAPException when the repository answers with a fault or another status than Success
	 */
	public SOAPMessage request(Document sor, SourceDocumentItem[] items, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception
	{
		return request(sor, items, endpoint, null, auditParameter, log);
	}

	/**
	 * Sends the submission as above; with a home community id (a cross-community submission) the
	 * registry objects carry it as their home attribute.
	 */
	public SOAPMessage request(Document sor, SourceDocumentItem[] items, SoapEndpoint endpoint, String homeCommunityID, XdsAuditParameter auditParameter,
			STLSoap log) throws Exception
	{
		Document v3 = new RequestDocumentV3().convertToV3(sor);
		if(homeCommunityID != null)
		{
			NodeList lists = v3.getElementsByTagNameNS(RequestDocumentConverter.RIM3_NS, "RegistryObjectList");
			for(int l = 0; l < lists.getLength(); l++)
				for(Node n = lists.item(l).getFirstChild(); n != null; n = n.getNextSibling())
					if(n instanceof Element)
						((Element) n).setAttribute("home", homeCommunityID);
		}
		if(xdmImport)
		{
			List<Element> uriSlots = new ArrayList<Element>();
			NodeList slots = v3.getElementsByTagNameNS(RequestDocumentConverter.RIM3_NS, "Slot");
			for(int i = 0; i < slots.getLength(); i++)
				if("URI".equals(((Element) slots.item(i)).getAttribute("name")))
					uriSlots.add((Element) slots.item(i));
			for(Element slot : uriSlots)
				slot.getParentNode().removeChild(slot);
		}
		Element request = v3.createElementNS(XDSB_NS, "xdsb:ProvideAndRegisterDocumentSetRequest");
		request.appendChild(v3.replaceChild(request, v3.getDocumentElement()));
		if(items != null)
		{
			for(SourceDocumentItem item : items)
			{
				Element document = v3.createElementNS(XDSB_NS, "xdsb:Document");
				document.setAttribute("id", item.getDocumentID() != null ? item.getDocumentID() : item.getMetadata().getUUID());
				document.setTextContent(Base64.getEncoder().encodeToString(Files.readAllBytes(item.getDocument().toPath())));
				request.appendChild(document);
			}
		}
		log.debug("ITI-41 Provide and Register Document Set for " + auditParameter + " to " + endpoint.getUrl());
		SOAPMessage soapRq = new SoapMessageCreator().createSoap(new SoapParameter(endpoint, ACTION), v3);
		SOAPMessage soapRsp = new SusiSoapClient(endpoint.getUrl(), endpoint.getSecurityTokens(), log).processSoap(soapRq);
		if(soapRsp.getSOAPBody().hasFault())
			throw new SOAPException("repository fault: " + soapRsp.getSOAPBody().getFault().getFaultString());
		String status = null;
		StringBuilder errors = new StringBuilder();
		for(Node n = soapRsp.getSOAPBody().getFirstChild(); n != null; n = n.getNextSibling())
		{
			if(n instanceof Element && "RegistryResponse".equals(n.getLocalName()))
			{
				status = ((Element) n).getAttribute("status");
				NodeList nl = ((Element) n).getElementsByTagNameNS("*", "RegistryError");
				for(int i = 0; i < nl.getLength(); i++)
					errors.append("; ").append(((Element) nl.item(i)).getAttribute("errorCode")).append(": ")
							.append(((Element) nl.item(i)).getAttribute("codeContext"));
			}
		}
		if(!SUCCESS.equals(status))
			throw new SOAPException("repository answered " + status + errors);
		log.debug("ITI-41 accepted by " + endpoint.getUrl());
		return soapRsp;
	}

	/**
	 * The documents as attachments of a Provide and Register request (MTOM): each held by an element of the
	 * namespace and name (e.g. xdsb:Document) whose id is the document's id (else its entryUUID), of its MIME type.
	 */
	public List<SoapAttachment> createSoapAttachment(SourceDocumentItem[] items, String elementNamespace, String elementName)
	{
		List<SoapAttachment> attachments = new ArrayList<SoapAttachment>();
		for (SourceDocumentItem item : items)
		{
			String id = item.getDocumentID() != null ? item.getDocumentID() : item.getMetadata().getUUID();
			String type = item.getMetadata() != null && item.getMetadata().getMimeType() != null ? item.getMetadata().getMimeType().getMimeType()
					: "application/octet-stream";
			attachments.add(new SoapAttachment(new DataHandler(new FileDataSource(item.getDocument())), type,
					"<" + id + ">", elementNamespace, elementName, id));
		}
		return attachments;
	}
}
