package com.lanbelor.xds.source.io;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Gives a SubmitObjectsRequest in ebXML registry 3.0 (XDS.b, XDM media), the form ITI-41 and the
 * METADATA.XML of XDM carry.
 */
public class RequestDocumentV3
{
	/**
	 * @param sor a SubmitObjectsRequest (2.1 or 3.0); it is not changed
	 * @return a new document with the request in 3.0
	 */
	/**
	 * The ebXML 3.0 form of a SubmitObjectsRequest (as convertToV3).
	 */
	public Document createDocument(Document sor) throws ParserConfigurationException
	{
		return convertToV3(sor);
	}

	public Document convertToV3(Document sor) throws ParserConfigurationException
	{
		return new RequestDocumentConverter(true).convert(sor);
	}
}
