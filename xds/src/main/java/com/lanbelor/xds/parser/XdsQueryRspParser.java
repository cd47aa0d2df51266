package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a registry stored query response (query:AdhocQueryResponse below the given element, e.g.
 * the SOAP envelope): its status and errors, and its document entries.
 */
public class XdsQueryRspParser extends XdsStatusParser
{
	public static final String QUERY_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";

	private final XdsDocs docs = new XdsDocs(null);

	public XdsQueryRspParser(Element parent, STL stl) throws SException
	{
		super(parent, QUERY_NS, "AdhocQueryResponse", stl);
		NodeList nl = parent.getElementsByTagNameNS(com.lanbelor.xds.parser.obj.XdsTag.RIM_NS, "ExtrinsicObject");
		for (int i = 0; i < nl.getLength(); i++)
		{
			docs.add(new XdsDoc((Element) nl.item(i)));
		}
		stl.debug("XDS query response: " + docs.size() + " document entries");
	}

	/**
	 * Fails when the registry answered with failure; a partial success is logged.
	 */
	public void checkQueryRsp(STL stl, String location) throws SException
	{
		if (success())
		{
			return;
		}
		if (partialSuccess())
		{
			for (SException e : registryErrors())
				stl.warn("XDS query partial success: " + e.getMessage());
			return;
		}
		StringBuilder sb = new StringBuilder("status " + status());
		for (SException e : registryErrors())
			sb.append("; ").append(e.getMessage());
		throw new SException(SExceptionInfoXDS.XDSConsumerQueryFailed, sb.toString(), location);
	}

	public XdsDocs getDocs()
	{
		return docs;
	}
}
