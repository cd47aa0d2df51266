/*
 * Builds SAAJ request messages of the endpoint's SOAP version, with WS-Addressing headers, an
 * optional WS-Security block holding the endpoint's tokens and the given document as body.
 * createSoap and createSoapAttachment both build through create; the attachment variant first
 * edits the body document to point at its parts, then adds those parts. Each finished message is
 * passed once to the optional call back before it is returned.
 */
package com.lanbelor.soap;

import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.parameter.SoapParameter;

import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;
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
	private static final String XOP = "http://www.w3.org/2004/08/xop/include";
	private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	private SoapMessageCreatorCallBack callBack = null;

	public SoapMessageCreator() {
	}

	/**
	 * A creator that tells the call back of each message it creates.
	 */
	public SoapMessageCreator(SoapMessageCreatorCallBack callBack) {
		this.callBack = callBack;
	}

	public SOAPMessage createSoap(SoapParameter parameter, Document body) throws SOAPException {
		SOAPMessage msg = create(parameter, body);
		if (callBack != null) callBack.created(msg);
		return msg;
	}

	private SOAPMessage create(SoapParameter parameter, Document body) throws SOAPException {
		// The endpoint's protocol string picks the SOAP version of the message and its envelope.
		SOAPMessage msg = MessageFactory.newInstance(parameter.getEndpoint().getSoapProtocol()).createMessage();
		SOAPHeader header = msg.getSOAPHeader();
		header.addHeaderElement(new QName(WSA, "Action", "wsa")).setTextContent(parameter.getAction());
		// Without a given id each message gets a fresh one: urn:uuid: followed by a random UUID.
		header.addHeaderElement(new QName(WSA, "MessageID", "wsa")).setTextContent(parameter.getMessageID() != null ? parameter.getMessageID() : "urn:uuid:" + UUID.randomUUID());
		if (parameter.getReplyTo() != null)
			header.addHeaderElement(new QName(WSA, "ReplyTo", "wsa")).addChildElement(new QName(WSA, "Address", "wsa")).setTextContent(parameter.getReplyTo());
		if (parameter.getRelatesTo() != null)
			header.addHeaderElement(new QName(WSA, "RelatesTo", "wsa")).setTextContent(parameter.getRelatesTo());
		if (parameter.getFaultTo() != null)
			header.addHeaderElement(new QName(WSA, "FaultTo", "wsa")).addChildElement(new QName(WSA, "Address", "wsa")).setTextContent(parameter.getFaultTo());
		// To is read from the endpoint each time, so a URL changed on the endpoint shows in later
		// messages.
		header.addHeaderElement(new QName(WSA, "To", "wsa")).setTextContent(parameter.getEndpoint().getUrl());
		Element[] tokens = parameter.getEndpoint().getSecurityTokens();
		if (tokens != null && tokens.length > 0) {
			SOAPHeaderElement security = header.addHeaderElement(new QName(WSSE, "Security", "wsse"));
			// Each token is deep-imported into the message's document as a copy, so the caller's
			// elements stay where they are.
			for (Element token : tokens)
				security.appendChild(security.getOwnerDocument().importNode(token, true));
		}
		// Adds the body document's root element into the SOAP body, so body needs a root element.
		msg.getSOAPBody().addDocument(body);
		// saveChanges brings the message's MIME headers in line with its content.
		msg.saveChanges();
		return msg;
	}

	/**
	 * A request with the attachments as MIME parts (each with its content id): an attachment that
	 * names an element gets that element in the body root, referring to it by an XOP include.
	 */
	public SOAPMessage createSoapAttachment(SoapParameter parameter, Document body, SoapAttachment[] attachments) throws SOAPException {
		// The caller's body document is changed before create puts it into the message, so the
		// added elements are part of the sent body.
		Element root = body.getDocumentElement();
		for (SoapAttachment attachment : attachments) {
			// Attachments without an element name get no body element but still become MIME parts
			// below.
			if (attachment.getElementName() == null) continue;
			Element element = body.createElementNS(attachment.getElementNamespace(), attachment.getElementName());
			element.setAttribute("id", attachment.getElementId());
			Element include = body.createElementNS(XOP, "xop:Include");
			// The href and the part's Content-ID share the id: content id doc1 gives href cid:doc1
			// and Content-ID <doc1>.
			include.setAttribute("href", "cid:" + attachment.getContentId());
			element.appendChild(include);
			root.appendChild(element);
		}
		SOAPMessage msg = create(parameter, body);
		for (SoapAttachment attachment : attachments) {
			AttachmentPart part = msg.createAttachmentPart(attachment.getAttachment());
			part.setContentId("<" + attachment.getContentId() + ">");
			if (attachment.getContentType() != null) part.setContentType(attachment.getContentType());
			msg.addAttachmentPart(part);
		}
		// Saved again after the parts are added so the MIME headers cover them.
		msg.saveChanges();
		// Told here rather than through createSoap, so the call back sees the message once, with
		// its attachments.
		if (callBack != null) callBack.created(msg);
		return msg;
	}
}
