/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.soap;

import javax.xml.soap.SOAPMessage;

/**
 * The answer of a request sent by SusiSoapClient.processSoap.
 */
public class SoapRsp {

	private final SOAPMessage soap;

	public SoapRsp(SOAPMessage soap) {
		this.soap = soap;
	}

	public SOAPMessage soap() {
		return soap;
	}
}
