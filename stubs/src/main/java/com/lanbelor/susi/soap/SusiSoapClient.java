/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.soap;

import com.lanbelor.translog.soap.STLSoap;

import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 * Sends SOAP requests to an endpoint URL and returns the response (SAAJ connection).
 */
public class SusiSoapClient {

	private final String url;
	private final STLSoap stl;

	public SusiSoapClient(String url, Element[] securityTokens, STLSoap stl) {
		this.url = url;
		this.stl = stl;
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
