package com.lanbelor.xds.source.io;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Gives a SubmitObjectsRequest in ebXML registry 2.1 (unprefixed), the form the XDM and source
 * classes work on.
 */
public class RequestDocumentV2
{
	/**
	 * @param sor a SubmitObjectsRequest (3.0 or 2.1); it is not changed
	 * @return a new document with the request in 2.1
	 */
	public Document convertToV2(Document sor) throws ParserConfigurationException
	{
		return new RequestDocumentConverter(false).convert(sor);
	}
}
