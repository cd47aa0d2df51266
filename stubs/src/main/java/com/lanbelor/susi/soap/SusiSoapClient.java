/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.soap;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xml.creation.XmlCreator;

import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 * Sends SOAP requests to an endpoint URL and returns the response (SAAJ connection).
 */
public class SusiSoapClient {

	private final String url;
	private final STLSoap stl;
	private Element[] securityTokens = null;

	public SusiSoapClient(String url, Element[] securityTokens, STLSoap stl) {
		this.url = url;
		this.stl = stl;
		this.securityTokens = securityTokens;
	}

	/**
	 * A client of the endpoint's address; the security tokens (e.g. SAML assertions) go in the
	 * WS-Security header of the requests built by processSoap(Element, String, SExceptionInfoBase).
	 */
	public SusiSoapClient(WSE wse, Element[] securityTokens, STLSoap stl) {
		this(wse.url(), securityTokens, stl);
	}

	public STLSoap stl() {
		return stl;
	}

	/**
	 * Sends the element as the body of a SOAP 1.2 request with this action (WS-Addressing headers,
	 * the security tokens in the WS-Security header); a failure, or a fault answered, is thrown as an
	 * SException of the given info.
	 */
	public SoapRsp processSoap(Element body, String action, SExceptionInfoBase errorInfo) throws SException {
		SOAPMessage rsp;
		try {
			SoapSecurityEndpoint endpoint = new SoapSecurityEndpoint(url, SOAPConstants.SOAP_1_2_PROTOCOL, securityTokens);
			rsp = processSoap(new SoapMessageCreator().createSoap(new SoapParameter(endpoint, action), XmlCreator.convertDocument(body)));
			if (rsp.getSOAPBody().hasFault()) {
				throw new SException(errorInfo, rsp.getSOAPBody().getFault().getFaultString(), url);
			}
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(errorInfo, e.getMessage(), url, e);
		}
		return new SoapRsp(rsp);
	}

	/**
	 * Throws the fault of a SOAP response document (its Fault element's faultstring, or SOAP 1.2
	 * Reason text) as an SException of the given info (null: a SOAP fault of the endpoint).
	 */
	public static void parseForSoapFault(org.w3c.dom.Document rsp, SExceptionInfoBase errorInfo, WSE wse, com.lanbelor.translog.log.msg.STL stl) throws SException {
		org.w3c.dom.NodeList faults = rsp.getElementsByTagNameNS("*", "Fault");
		if (faults.getLength() == 0) return;
		org.w3c.dom.Element fault = (org.w3c.dom.Element) faults.item(0);
		org.w3c.dom.NodeList text = fault.getElementsByTagName("faultstring");
		if (text.getLength() == 0) text = fault.getElementsByTagNameNS("*", "Text");
		String msg = text.getLength() > 0 ? text.item(0).getTextContent() : fault.getTextContent();
		stl.warn("SOAP fault from " + wse.url() + ": " + msg);
		throw new SException(errorInfo != null ? errorInfo : com.lanbelor.exception.info.SExceptionInfoSoap.SoapProcessingFailed, msg, wse.url());
	}

	public SOAPMessage processSoap(SOAPMessage request) throws Exception {
		stl.debug("SusiSoapClient.processSoap: to " + url);
		SOAPConnection con = SOAPConnectionFactory.newInstance().createConnection();
		try {
			return con.call(request, url);
		} finally {
			con.close();
		}
	}
}
