/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.soap;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The data of one SOAP transaction: the request message, its action, and the response the handlers
 * set (in the request's SOAP version).
 */
public class SusiSoapTransactionData extends SusiHttpTransactionData {

	public static final String WSA_NS = "http://www.w3.org/2005/08/addressing";

	private final SOAPMessage soapRq;
	private final SoapAction soapAction;
	private SOAPMessage soapRsp = null;
	private String msgId = null;

	/**
	 * @param httpSoapAction the action the HTTP request named (SOAPAction header or the action parameter
	 *            of the content type), used when the message has no WS-Addressing Action header
	 */
	public SusiSoapTransactionData(HttpServletRequest httpRq, HttpServletResponse httpRsp, SOAPMessage soapRq, String httpSoapAction) {
		super(httpRq, httpRsp);
		this.soapRq = soapRq;
		String action = null;
		try {
			SOAPHeader header = soapRq.getSOAPHeader();
			if (header != null) {
				for (Node n = header.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element && WSA_NS.equals(n.getNamespaceURI()) && "Action".equals(n.getLocalName())) action = n.getTextContent().trim();
				}
			}
		} catch (SOAPException e) {
			// no header: the HTTP action applies
		}
		this.soapAction = new SoapAction(action != null ? action : httpSoapAction);
		this.msgId = headerValue(soapRq, "MessageID");
	}

	private static String headerValue(SOAPMessage msg, String name) {
		try {
			SOAPHeader header = msg.getSOAPHeader();
			if (header != null) {
				for (Node n = header.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element && WSA_NS.equals(n.getNamespaceURI()) && name.equals(n.getLocalName())) return n.getTextContent().trim();
				}
			}
		} catch (SOAPException e) {
			// no header
		}
		return null;
	}

	/**
	 * The request message.
	 */
	public SOAPMessage soapRqMessage() {
		return soapRq;
	}

	/**
	 * The WS-Addressing message id of the request, null when it has none.
	 */
	public String soapRqMsgID() {
		return msgId;
	}

	/**
	 * The action of the request.
	 */
	public String soapActionRqStr() {
		return soapAction.rqAction();
	}

	/**
	 * The attachments of a message (MTOM/XOP or SwA parts), in message order.
	 */
	public List<SoapAttachment> soapAttachements(SOAPMessage msg, STL stl) throws SException {
		List<SoapAttachment> list = new ArrayList<SoapAttachment>();
		Iterator<?> it = msg.getAttachments();
		while (it.hasNext()) {
			AttachmentPart part = (AttachmentPart) it.next();
			try {
				list.add(new SoapAttachment(part.getDataHandler(), part.getContentType(), part.getContentId()));
			} catch (SOAPException e) {
				throw new SException(SExceptionInfoSoap.UnableToProcessSoapRq, e.getMessage(), e);
			}
		}
		stl.debug("SOAP attachments: " + list.size());
		return list;
	}

	/**
	 * Data of a request built by the code itself (a rebuilt or an internal request): its SOAP version,
	 * the action, the reply address (null for the anonymous one), the message and its message id.
	 */
	public SusiSoapTransactionData(SusiHttpSoapVersion soapVersion, SusiSoapSyncAsync syncAsync, HttpServletRequest httpRq, HttpServletResponse httpRsp,
			String soapAction, String replyTo, SOAPMessage soapRq, String msgId) {
		super(httpRq, httpRsp);
		this.soapRq = soapRq;
		this.soapAction = new SoapAction(soapAction);
		this.msgId = msgId;
	}

	public SOAPMessage soapRq() {
		return soapRq;
	}

	/**
	 * The response set by the handlers, null while none is set.
	 */
	public SOAPMessage soapRsp() {
		return soapRsp;
	}

	public void soapRsp(SOAPMessage soapRsp) {
		this.soapRsp = soapRsp;
	}

	/**
	 * The response set by the handlers, null while none is set.
	 */
	public SOAPMessage soapRspMessage() {
		return soapRsp;
	}

	/**
	 * Sets the response message.
	 */
	public void soapRspMessage(SOAPMessage soapRsp) {
		this.soapRsp = soapRsp;
	}

	/**
	 * The body of the request.
	 */
	public Element soapRqBody() throws SException {
		return soapRq != null ? soapBody(soapRq) : null;
	}

	public SoapAction soapAction() {
		return soapAction;
	}

	private SusiSoapAction actionCfg = null;
	private SusiHttpTransactionData.SusiSoapType soapType = SusiHttpTransactionData.SusiSoapType.SIMPLE;
	private byte[] soapRqContent = null;

	/**
	 * Sets the configured action the request runs as.
	 */
	public void soapAction(SusiSoapAction actionCfg) {
		this.actionCfg = actionCfg;
	}

	/**
	 * How the request is sent on (SIMPLE unless set).
	 */
	public SusiHttpTransactionData.SusiSoapType soapType() {
		return soapType;
	}

	public void soapType(SusiHttpTransactionData.SusiSoapType soapType) {
		this.soapType = soapType;
	}

	/**
	 * Sets the request as it was logged.
	 */
	public void soapRqContent(byte[] soapRqContent) {
		this.soapRqContent = soapRqContent;
	}

	/**
	 * The data of a stored SOAP request (a SOAP 1.1 or 1.2 envelope, or a MIME multipart message
	 * with the envelope as its first part) for the request the code made itself.
	 */
	public static SusiSoapTransactionData createSusiSoapTransactionData(byte[] msg, com.lanbelor.susi.http.InternalHttpRq rq, com.lanbelor.translog.soap.STLSoap stl) throws SException {
		try {
			String text = new String(msg, java.nio.charset.StandardCharsets.ISO_8859_1);
			String contentType;
			if (text.startsWith("--")) {
				// multipart: the boundary is the first line, the type the first part's content type
				String boundary = text.substring(2, text.indexOf('\n')).trim();
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)content-type:\\s*([^;\\r\\n]+)").matcher(text);
				String rootType = m.find() ? m.group(1).trim() : "application/soap+xml";
				contentType = "multipart/related; type=\"" + rootType + "\"; boundary=\"" + boundary + "\"";
			} else {
				contentType = text.contains(SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE) ? "application/soap+xml" : "text/xml";
			}
			javax.xml.soap.MimeHeaders headers = new javax.xml.soap.MimeHeaders();
			headers.addHeader("Content-Type", contentType);
			SOAPMessage soapRq = MessageFactory.newInstance(SOAPConstants.DYNAMIC_SOAP_PROTOCOL).createMessage(headers, new java.io.ByteArrayInputStream(msg));
			soapRq.getSOAPBody();
			stl.debug("stored SOAP request read as " + contentType);
			return new SusiSoapTransactionData(rq, null, soapRq, null);
		} catch (Exception e) {
			throw new SException(SExceptionInfoSoap.UnableToProcessSoapRq, e.getMessage(), e);
		}
	}

	/**
	 * The first element of the request's body.
	 */
	public Element soapRqBodyRootElem() throws SException {
		return firstElement(soapBody(soapRq));
	}

	/**
	 * Replaces the request's body content with this element (a copy of it).
	 */
	public void soapRqBodyRootElem(Element bodyElem) throws SException {
		Element body = soapBody(soapRq);
		while (body.getFirstChild() != null) body.removeChild(body.getFirstChild());
		body.appendChild(body.getOwnerDocument().importNode(bodyElem, true));
	}

	/**
	 * The first element of the response's body, null while no response is set.
	 */
	public Element soapRspBodyRootElem() throws SException {
		return soapRsp != null ? firstElement(soapBody(soapRsp)) : null;
	}

	/**
	 * The body of a SOAP message.
	 */
	public Element soapBody(SOAPMessage msg) throws SException {
		try {
			return msg.getSOAPBody();
		} catch (SOAPException e) {
			throw new SException(SExceptionInfoSoap.UnableToProcessSoapRq, e.getMessage(), e);
		}
	}

	/**
	 * Sets a response of the request's SOAP version with this element as its body.
	 */
	public void createSetSoapRsp(Element bodyElem, STL stl) throws SException {
		try {
			SOAPMessage rsp = MessageFactory.newInstance(soapVersion().protocol()).createMessage();
			rsp.getSOAPBody().appendChild(rsp.getSOAPPart().importNode(bodyElem, true));
			rsp.saveChanges();
			stl.debug("SOAP response set: " + bodyElem.getLocalName());
			this.soapRsp = rsp;
		} catch (SOAPException e) {
			throw new SException(SExceptionInfoSoap.UnableToCreateSoapRsp, e.getMessage(), e);
		}
	}

	/**
	 * Sets a response of the request's SOAP version with this element as its body and the
	 * attachments as MIME parts (their content ids as the body's XOP includes name them).
	 */
	public void createSetSoapRsp(Element bodyElem, STL stl, List<SoapAttachment> attachments) throws SException {
		createSetSoapRsp(bodyElem, stl);
		try {
			for (SoapAttachment a : attachments) {
				AttachmentPart part = soapRsp.createAttachmentPart(a.getAttachment());
				part.setContentId("<" + a.getContentId() + ">");
				soapRsp.addAttachmentPart(part);
			}
			soapRsp.saveChanges();
		} catch (SOAPException e) {
			throw new SException(SExceptionInfoSoap.UnableToCreateSoapRsp, e.getMessage(), e);
		}
	}

	/**
	 * The SOAP version of the request.
	 */
	public SusiHttpSoapVersion soapVersion() {
		try {
			return SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE.equals(soapRq.getSOAPPart().getEnvelope().getNamespaceURI())
					? SusiHttpSoapVersion.SOAP1_1 : SusiHttpSoapVersion.SOAP1_2;
		} catch (SOAPException e) {
			return SusiHttpSoapVersion.SOAP1_2;
		}
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) return (Element) n;
		return null;
	}

	/**
	 * The action of the request.
	 */
	public static class SoapAction {

		private final String rqAction;

		public SoapAction(String rqAction) {
			this.rqAction = rqAction;
		}

		public String rqAction() {
			return rqAction;
		}
	}
}
