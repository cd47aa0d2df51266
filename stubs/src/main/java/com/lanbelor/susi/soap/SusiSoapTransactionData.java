/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.soap;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.translog.log.msg.STL;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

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

	public SoapAction soapAction() {
		return soapAction;
	}

	/**
	 * The first element of the request's body.
	 */
	public Element soapRqBodyRootElem() throws SException {
		return firstElement(soapBody(soapRq));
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
			SOAPMessage rsp = MessageFactory.newInstance(soapVersion()).createMessage();
			rsp.getSOAPBody().appendChild(rsp.getSOAPPart().importNode(bodyElem, true));
			rsp.saveChanges();
			stl.debug("SOAP response set: " + bodyElem.getLocalName());
			this.soapRsp = rsp;
		} catch (SOAPException e) {
			throw new SException(SExceptionInfoSoap.UnableToCreateSoapRsp, e.getMessage(), e);
		}
	}

	/**
	 * The SOAP protocol of the request (SOAPConstants.SOAP_1_1_PROTOCOL or SOAP_1_2_PROTOCOL).
	 */
	public String soapVersion() {
		try {
			return SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE.equals(soapRq.getSOAPPart().getEnvelope().getNamespaceURI())
					? SOAPConstants.SOAP_1_1_PROTOCOL : SOAPConstants.SOAP_1_2_PROTOCOL;
		} catch (SOAPException e) {
			return SOAPConstants.SOAP_1_2_PROTOCOL;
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
