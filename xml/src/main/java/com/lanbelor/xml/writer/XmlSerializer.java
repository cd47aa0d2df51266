/*
 * Writes DOM nodes as XML with the Xerces serializer, to a string, a stream, a file or base64
 * text. Every path ends in write, which picks the serialize overload for the node type. The
 * encoding given to the constructor is put into each OutputFormat before writing.
 */
package com.lanbelor.xml.writer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes DOM documents and elements as XML text (Xerces serializer), by default in UTF-8.
 */
public class XmlSerializer
{
	/**
	 * Used when the no-argument constructor is called.
	 */
	private String encoding = "UTF-8";

	public XmlSerializer()
	{
	}

	public XmlSerializer(String encoding)
	{
		this.encoding = encoding;
	}

	/**
	 * @return the node as XML text
	 */
	public String serialize(Node node) throws IOException
	{
		StringWriter writer = new StringWriter();
		// Characters go to the writer, so the encoding only appears in the XML declaration.
		write(new XMLSerializer(writer, getFormat()), node);
		return writer.toString();
	}

	public void serialize(Node node, OutputStream out) throws IOException
	{
		serialize(node, out, getFormat());
	}

	public void serialize(Node node, OutputStream out, OutputFormat format) throws IOException
	{
		// The caller's format is changed in place: a format set to ISO-8859-1 on a UTF-8
		// serializer writes UTF-8.
		if (format.getEncoding() == null || !format.getEncoding().equalsIgnoreCase(encoding))
		{
			format.setEncoding(encoding);
		}
		write(new XMLSerializer(out, format), node);
		// The stream is flushed but not closed; the caller still owns it.
		out.flush();
	}

	public void serialize(Node node, File file) throws IOException
	{
		FileOutputStream out = new FileOutputStream(file);
		try
		{
			serialize(node, out);
		}
		finally
		{
			// Closes the file even when serialization throws.
			out.close();
		}
	}

	/**
	 * @return the node's XML bytes, base64 encoded
	 */
	public String serialize2B64(Node node) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		serialize(node, out);
		// Base64 output holds only ASCII characters, so decoding it as US-ASCII is exact.
		return new String(Base64.encodeBase64(out.toByteArray()), Charset.forName("US-ASCII"));
	}

	private OutputFormat getFormat()
	{
		OutputFormat format = new OutputFormat();
		format.setEncoding(encoding);
		return format;
	}

	private void write(XMLSerializer serializer, Node node) throws IOException
	{
		// Namespace support makes the serializer write the namespace declarations the nodes need.
		serializer.setNamespaces(true);
		if (node instanceof Document)
		{
			serializer.serialize((Document) node);
		}
		else if (node instanceof Element)
		{
			serializer.serialize((Element) node);
		}
		else if (node instanceof DocumentFragment)
		{
			serializer.serialize((DocumentFragment) node);
		}
		else
		{
			// Other node types, such as text or comments, are deep-cloned into a fragment so that
			// the original is not moved out of its parent.
			DocumentFragment fragment = node.getOwnerDocument().createDocumentFragment();
			fragment.appendChild(node.cloneNode(true));
			serializer.serialize(fragment);
		}
	}
}
