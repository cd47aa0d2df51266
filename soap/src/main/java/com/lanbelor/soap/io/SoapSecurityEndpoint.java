package com.lanbelor.soap.io;

import org.w3c.dom.Element;

/**
 * A SOAP endpoint: its URL, the SOAP protocol ("SOAP 1.1 Protocol" or "SOAP 1.2 Protocol", see
 * SOAPConstants) and the security tokens (e.g. SAML assertions) put in the WS-Security header.
 */
public class SoapSecurityEndpoint {

	private String url;
	private final String soapProtocol;
	private final Element[] securityTokens;

	public SoapSecurityEndpoint(String url, String soapProtocol, Element[] securityTokens) {
		this.url = url;
		this.soapProtocol = soapProtocol;
		this.securityTokens = securityTokens;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Sends to another URL (e.g. a request's alternative address).
	 */
	protected void setUrl(String url) {
		this.url = url;
	}

	public String getSoapProtocol() {
		return soapProtocol;
	}

	public Element[] getSecurityTokens() {
		return securityTokens;
	}
}
