package com.lanbelor.xml.writer;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Dumps XML as text, e.g. for the transaction log.
 */
public class XmlDumpUtil
{
	/**
	 * @return the element as XML text (UTF-8 serializer)
	 */
	public static String elemToString(Element elem) throws IOException
	{
		return new XmlSerializer().serialize(elem);
	}

	/**
	 * @return the document as XML text in UTF-8 bytes
	 */
	public static byte[] xmlToByteA(Document doc) throws IOException
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		new XmlSerializer().serialize(doc, out);
		return out.toByteArray();
	}
}
