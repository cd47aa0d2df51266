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

	private final HttpServletRequest httpRq;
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
	 * The request, for its URL and content.
	 */
	public HttpServletRequest httpRqContent() {
		return httpRq;
	}

	public HttpServletResponse httpRsp() {
		return httpRsp;
	}

	public SusiHttpServer.SusiHttpInputData inputData() {
		return inputData;
	}
}
