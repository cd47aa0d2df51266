/*
 * Stores a DOM Element as log content. write serialises just that element's subtree with an
 * identity transformer. read parses the bytes as a whole document and returns its root element. A
 * null element writes as zero bytes; any other failure writes UTF-8 error text instead of XML.
 */
package com.lanbelor.translog.soap.contents;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * @name				STLXmlElemContent
 * @description			an XML element as content, written as its XML text (UTF-8); read parses it back
 */
public class STLXmlElemContent extends STLContent<Element>
{
	public STLXmlElemContent(Element content, String description)
	{
		super(content, description);
	}

	protected byte[] write(STL msg)
	{
		// Zero bytes reach read as empty input, which fails to parse and so comes back as null,
		// like the content that was written.
		if (this.content == null) return new byte[0];
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(this.content), new StreamResult(out));
			return out.toByteArray();
		}
		catch (Exception e)
		{
			return ("unable to write XML element: " + e.getMessage()).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	public Element read(byte[] out)
	{
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			// The root returned belongs to a newly parsed Document, not to the document the
			// written element came from.
			return f.newDocumentBuilder().parse(new ByteArrayInputStream(out)).getDocumentElement();
		}
		catch (Exception e)
		{
			// Unparsable bytes, including the error text from write, give null instead of
			// throwing.
			return null;
		}
	}

	public String getType()
	{
		return "XmlElem";
	}
}
