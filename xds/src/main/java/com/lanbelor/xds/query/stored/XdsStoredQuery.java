package com.lanbelor.xds.query.stored;

import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.exception.DocumentAvailabilityException;
import com.lanbelor.xds.metadata.DocumentResponse;
import com.lanbelor.xds.query.metadata.DocumentItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stored queries and retrieves at an XDS.b endpoint (registry for queries, repository for
 * retrieves).
 */
public class XdsStoredQuery
{
	public static final String	RETRIEVE_ACTION	= "urn:ihe:iti:2007:RetrieveDocumentSet";
	public static final String	XDSB_NS			= "urn:ihe:iti:xds-b:2007";

	private final SoapEndpoint	endpoint;
	private final STLSoap		stl;

	public XdsStoredQuery(SoapEndpoint endpoint, STLSoap stl)
	{
		this.endpoint = endpoint;
		this.stl = stl;
	}

	/**
	 * Retrieves one document (ITI-43) by its repositoryUniqueId, uniqueId and homeCommunityId. The
	 * content comes inline (base64) or as MTOM/XOP attachment.
	 *
	 * @throws DocumentAvailabilityException when the repository returns no document for it
	 */
	public DocumentResponse retrieveDocument(DocumentItem document, XdsAuditParameter auditParameter, STLSoap log)
			throws SOAPException, ParserConfigurationException, IOException, DocumentAvailabilityException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().newDocument();
		Element rq = doc.createElementNS(XDSB_NS, "xdsb:RetrieveDocumentSetRequest");
		doc.appendChild(rq);
		Element dr = add(rq, "DocumentRequest");
		if(document.getHomeCommunityID() != null)
			add(dr, "HomeCommunityId").setTextContent(document.getHomeCommunityID());
		add(dr, "RepositoryUniqueId").setTextContent(document.getRepositoryUniqueID());
		add(dr, "DocumentUniqueId").setTextContent(document.getUniqueID());
		log.debug("ITI-43 Retrieve Document Set of " + document.getUniqueID() + " for " + auditParameter + " to " + endpoint.getUrl());
		SOAPMessage soapRq = new SoapMessageCreator().createSoap(new SoapParameter(endpoint, RETRIEVE_ACTION), doc);
		SOAPMessage soapRsp;
		try
		{
			soapRsp = new SusiSoapClient(endpoint.getUrl(), endpoint.getSecurityTokens(), log).processSoap(soapRq);
		}
		catch(SOAPException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new SOAPException(e);
		}
		if(soapRsp.getSOAPBody().hasFault())
			throw new SOAPException("repository fault: " + soapRsp.getSOAPBody().getFault().getFaultString());
		NodeList responses = soapRsp.getSOAPBody().getElementsByTagNameNS(XDSB_NS, "DocumentResponse");
		for(int i = 0; i < responses.getLength(); i++)
		{
			Element response = (Element) responses.item(i);
			if(!document.getUniqueID().equals(text(response, "DocumentUniqueId")))
				continue;
			NodeList content = response.getElementsByTagNameNS(XDSB_NS, "Document");
			if(content.getLength() == 0)
				break;
			return new DocumentResponse(text(response, "HomeCommunityId"), text(response, "RepositoryUniqueId"), document.getUniqueID(),
					text(response, "mimeType"), content((Element) content.item(0), soapRsp));
		}
		StringBuilder errors = new StringBuilder();
		NodeList nl = soapRsp.getSOAPBody().getElementsByTagNameNS("*", "RegistryError");
		for(int i = 0; i < nl.getLength(); i++)
			errors.append("; ").append(((Element) nl.item(i)).getAttribute("errorCode")).append(": ")
					.append(((Element) nl.item(i)).getAttribute("codeContext"));
		throw new DocumentAvailabilityException("document " + document.getUniqueID() + " not retrieved from repository "
				+ document.getRepositoryUniqueID() + errors);
	}

	private static InputStream content(Element document, SOAPMessage soap) throws SOAPException, IOException
	{
		NodeList include = document.getElementsByTagNameNS("http://www.w3.org/2004/08/xop/include", "Include");
		if(include.getLength() == 0)
			return new ByteArrayInputStream(Base64.getMimeDecoder().decode(document.getTextContent().trim()));
		String cid = URLDecoder.decode(((Element) include.item(0)).getAttribute("href").replaceFirst("^cid:", ""), StandardCharsets.UTF_8);
		Iterator<?> attachments = soap.getAttachments();
		while(attachments.hasNext())
		{
			AttachmentPart part = (AttachmentPart) attachments.next();
			String id = part.getContentId();
			if(id != null && id.replaceAll("^<|>$", "").equals(cid))
				return part.getRawContent();
		}
		throw new SOAPException("attachment " + cid + " of the retrieved document is missing");
	}

	private static Element add(Element parent, String name)
	{
		Element e = parent.getOwnerDocument().createElementNS(XDSB_NS, "xdsb:" + name);
		parent.appendChild(e);
		return e;
	}

	private static String text(Element parent, String name)
	{
		NodeList nl = parent.getElementsByTagNameNS(XDSB_NS, name);
		if(nl.getLength() == 0)
			return null;
		return nl.item(0).getTextContent().trim();
	}
}
