package com.lanbelor.hl7v3.util;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * Writes HL7 v3 messages of the PIX, PDQ and patient encounter services to XML.
 */
public class MessageMarshaller {

	/**
	 * A new document whose root element is the message.
	 */
	public static Document toDocument(Message message) throws JAXBException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().newDocument();
		MarshallerProvider.getPixManagerMarshaller().marshal(message, document);
		return document;
	}
}
