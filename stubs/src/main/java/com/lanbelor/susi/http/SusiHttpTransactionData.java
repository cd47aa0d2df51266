/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.http;

import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * The data of one HTTP transaction: the request, its body, and the response the handlers write.
 */
public class SusiHttpTransactionData extends SusiTransactionDataImpl {

	private HttpServletRequest httpRq;
	private final HttpServletResponse httpRsp;
	private final SusiHttpServer.SusiHttpInputData inputData;

	public SusiHttpTransactionData(HttpServletRequest httpRq, HttpServletResponse httpRsp) {
		this.httpRq = httpRq;
		this.httpRsp = httpRsp;
		this.inputData = new SusiHttpServer.SusiHttpInputData(httpRq);
	}

	public HttpServletRequest httpRq() {
		return httpRq;
	}

	/**
	 * Replaces the request the following handlers read (e.g. by a wrapper).
	 */
	public void httpRq(HttpServletRequest httpRq) {
		this.httpRq = httpRq;
	}

	/**
	 * The request, for its URL and content.
	 */
	public HttpServletRequest httpRqContent() {
		return rqContent != null ? rqContent.getContent() : httpRq;
	}

	private com.lanbelor.translog.soap.contents.STLHttpRqContent rqContent = null;

	/**
	 * Sets the request as it was logged (a request the code made itself).
	 */
	public void httpRqContent(com.lanbelor.translog.soap.contents.STLHttpRqContent rqContent) {
		this.rqContent = rqContent;
	}

	public HttpServletResponse httpRsp() {
		return httpRsp;
	}

	public SusiHttpServer.SusiHttpInputData inputData() {
		return inputData;
	}

	/**
	 * The request path below the service's path, without leading and trailing '/' (e.g. "Patient/1"
	 * for "/CDR/REST/Patient/1/" on the path "/CDR/REST"); "" for the service's path itself.
	 */
	public String contextExt() {
		String p = httpRq.getPathInfo();
		if (p == null) return "";
		while (p.startsWith("/")) p = p.substring(1);
		while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
		return p;
	}

	/**
	 * The SOAP version of a request carried over HTTP.
	 */
	public enum SusiHttpSoapVersion {
		SOAP1_1(javax.xml.soap.SOAPConstants.SOAP_1_1_PROTOCOL), SOAP1_2(javax.xml.soap.SOAPConstants.SOAP_1_2_PROTOCOL);

		private final String protocol;

		SusiHttpSoapVersion(String protocol) {
			this.protocol = protocol;
		}

		/**
		 * The SAAJ protocol name (SOAPConstants.SOAP_1_1_PROTOCOL or SOAP_1_2_PROTOCOL).
		 */
		public String protocol() {
			return protocol;
		}
	}

	/**
	 * Whether the answer goes back on the request's connection (SYNC) or to a reply address (ASYNC).
	 */
	public enum SusiSoapSyncAsync {
		SYNC, ASYNC
	}

	/**
	 * How a SOAP message is sent: as a plain SOAP message or as MTOM (multipart with attachments).
	 */
	public enum SusiSoapType {
		SIMPLE, MTOM
	}
}
