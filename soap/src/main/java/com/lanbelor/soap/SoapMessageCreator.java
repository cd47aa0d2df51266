package com.lanbelor.soap;

import com.lanbelor.soap.parameter.SoapParameter;

import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates SOAP requests: the body document in the SOAP body, WS-Addressing headers (Action, MessageID, To)
 * and a WS-Security header with the endpoint's security tokens.
 */
public class SoapMessageCreator {

	private static final String WSA = "http://www.w3.org/2005/08/addressing";
	private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	public SOAPMessage createSoap(SoapParameter parameter, Document body) throws SOAPException {
		SOAPMessage msg = MessageFactory.newInstance(parameter.getEndpoint().getSoapProtocol()).createMessage();
		SOAPHeader header = msg.getSOAPHeader();
		header.addHeaderElement(new QName(WSA, "Action", "wsa")).setTextContent(parameter.getAction());
		header.addHeaderElement(new QName(WSA, "MessageID", "wsa")).setTextContent("urn:uuid:" + UUID.randomUUID());
		header.addHeaderElement(new QName(WSA, "To", "wsa")).setTextContent(parameter.getEndpoint().getUrl());
		Element[] tokens = parameter.getEndpoint().getSecurityTokens();
		if (tokens != null && tokens.length > 0) {
			SOAPHeaderElement security = header.addHeaderElement(new QName(WSSE, "Security", "wsse"));
			for (Element token : tokens)
				security.appendChild(security.getOwnerDocument().importNode(token, true));
		}
		msg.getSOAPBody().addDocument(body);
		msg.saveChanges();
		return msg;
	}
}
