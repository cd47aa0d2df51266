package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the status of a registry response (rs:RegistryResponse, also the one of a query response)
 * found below the given element (a SOAP body or envelope), and its registry errors.
 */
public class XdsStatusParser
{
	public static final String RS_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";
	public static final String STATUS_SUCCESS = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success";
	public static final String STATUS_PARTIAL_SUCCESS = "urn:ihe:iti:2007:ResponseStatusType:PartialSuccess";
	public static final String STATUS_FAILURE = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure";

	private final String status;
	private final List<SException> registryErrors = new ArrayList<SException>();

	public XdsStatusParser(Element parent, STL stl) throws SException
	{
		this(parent, RS_NS, "RegistryResponse", stl);
	}

	protected XdsStatusParser(Element parent, String ns, String responseName, STL stl) throws SException
	{
		NodeList nl = parent.getElementsByTagNameNS(ns, responseName);
		// the parent may be the response element itself
		boolean isResponse = ns.equals(parent.getNamespaceURI()) && responseName.equals(parent.getLocalName());
		if (nl.getLength() == 0 && !isResponse)
		{
			throw new SException(SExceptionInfoXDS.CouldNotParseMetadata, "no " + responseName + " in the response");
		}
		Element rsp = isResponse ? parent : (Element) nl.item(0);
		this.status = rsp.getAttribute("status");
		stl.debug("XDS response status: " + status);
		NodeList errors = rsp.getElementsByTagNameNS(RS_NS, "RegistryError");
		for (int i = 0; i < errors.getLength(); i++)
		{
			Element e = (Element) errors.item(i);
			registryErrors.add(new SException(SExceptionInfoXDS.UpdateDocumentException, e.getAttribute("errorCode"), e.getAttribute("codeContext"),
					e.getAttribute("severity"), null));
		}
	}

	public String status()
	{
		return status;
	}

	public boolean success()
	{
		return STATUS_SUCCESS.equals(status);
	}

	public boolean partialSuccess()
	{
		return STATUS_PARTIAL_SUCCESS.equals(status);
	}

	public boolean failed()
	{
		return STATUS_FAILURE.equals(status);
	}

	/**
	 * The registry's errors (at least one when the response is no success: one built from the status
	 * when it listed none).
	 */
	public List<SException> registryErrors()
	{
		if (registryErrors.isEmpty() && !success())
		{
			List<SException> list = new ArrayList<SException>();
			list.add(new SException(SExceptionInfoXDS.UpdateDocumentException, "response status " + status));
			return list;
		}
		return registryErrors;
	}
}
