package com.lanbelor.soap.io;

import javax.xml.soap.SOAPConstants;

import org.w3c.dom.Element;

/**
 * A SOAP endpoint: its URL and the SOAP protocol ("SOAP 1.1 Protocol" or "SOAP 1.2 Protocol", see
 * SOAPConstants; none given means SOAP 1.2), without security tokens unless a subclass adds them.
 */
public class SoapEndpoint extends SoapSecurityEndpoint {

	public SoapEndpoint(String url, String soapProtocol) {
		this(url, soapProtocol, null);
	}

	/**
	 * The endpoint at the address of a configured web service endpoint.
	 */
	public SoapEndpoint(com.lanbelor.config.interfaces.WSE wse, String soapProtocol) {
		this(wse, soapProtocol, null);
	}

	/**
	 * The endpoint at the address of a configured web service endpoint, with security tokens.
	 */
	protected SoapEndpoint(com.lanbelor.config.interfaces.WSE wse, String soapProtocol, Element[] securityTokens) {
		this(wse.url(), soapProtocol, securityTokens);
		this.wse = wse;
	}

	private com.lanbelor.config.interfaces.WSE wse = null;

	/**
	 * The configured web service endpoint the endpoint was made of, null when made of a URL.
	 */
	public com.lanbelor.config.interfaces.WSE wse() {
		return wse;
	}

	protected SoapEndpoint(String url, String soapProtocol, Element[] securityTokens) {
		super(url, soapProtocol != null ? soapProtocol : SOAPConstants.SOAP_1_2_PROTOCOL, securityTokens);
	}

	/**
	 * The endpoint's URL.
	 */
	public String getEndpoint() {
		return getUrl();
	}

	/**
	 * Sends to another URL than the configured one.
	 */
	public void setEndpoint(String url) {
		setUrl(url);
	}
}
