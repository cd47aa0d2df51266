/*
 * Builds a new DOM document whose root is an ebXML RegistryResponse with status Success and
 * returns that root element. A parser configuration failure becomes an SException that carries the
 * transaction's location.
 */
package com.lanbelor.xds.builder;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the ebXML registry responses (rs:RegistryResponse) an XDS service answers with.
 */
public class XdsRegistryResponseBuilder
{
	public static final String RS_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";
	public static final String STATUS_SUCCESS = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success";

	/**
	 * A registry response with status Success.
	 */
	public Element createXdsRegistrySuccessElem(SusiTransactionInstance trans) throws SException
	{
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().newDocument();
			Element rsp = doc.createElementNS(RS_NS, "rs:RegistryResponse");
			rsp.setAttribute("status", STATUS_SUCCESS);
			// Appending the element as the document root lets callers reach the whole response
			// through the element's getOwnerDocument.
			doc.appendChild(rsp);
			return rsp;
		}
		catch (ParserConfigurationException e)
		{
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError, e.getMessage(), trans.location(), e);
		}
	}
}
