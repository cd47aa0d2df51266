/*
 * Parses XML text, bytes, files or streams into namespace-aware DOM documents, and copies an
 * element into a new document of its own. Each read method asks getBuilder for a newly configured
 * builder, so calls share no parser state.
 */
package com.lanbelor.xml.reader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads XML into a namespace aware DOM Document from a string, bytes, a file or a stream.
 */
public class XmlReader
{
	/**
	 * @param xml the XML text
	 */
	public Document read(String xml) throws SAXException, IOException, ParserConfigurationException
	{
		// The parser gets characters here, so the encoding named in the XML declaration does not
		// change how the text is decoded.
		return getBuilder().parse(new InputSource(new StringReader(xml)));
	}

	public Document read(byte[] xml) throws SAXException, IOException, ParserConfigurationException
	{
		// Bytes let the parser pick the encoding from a byte order mark or the XML declaration.
		return getBuilder().parse(new ByteArrayInputStream(xml));
	}

	public Document read(File file) throws SAXException, IOException, ParserConfigurationException
	{
		return getBuilder().parse(file);
	}

	public Document read(InputStream in) throws SAXException, IOException, ParserConfigurationException
	{
		return getBuilder().parse(in);
	}

	/**
	 * A new document holding a copy of the element.
	 */
	public Document read(Element element) throws ParserConfigurationException
	{
		Document doc = getBuilder().newDocument();
		// importNode with deep set copies the element and all its descendants into the new
		// document; a node owned by another document cannot be appended directly, and the source
		// element stays where it was.
		doc.appendChild(doc.importNode(element, true));
		return doc;
	}

	private DocumentBuilder getBuilder() throws ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, getLocalName returns null and getElementsByTagNameNS finds
		// nothing, so namespace lookups on the result would fail.
		factory.setNamespaceAware(true);
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		// External general and parameter entities are not fetched, and no external DTD is loaded;
		// setFeature throws ParserConfigurationException if the implementation does not support a
		// feature.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		return factory.newDocumentBuilder();
	}
}
