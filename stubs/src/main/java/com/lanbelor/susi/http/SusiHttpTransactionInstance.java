/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.http;

import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.translog.log.msg.STL;

import jakarta.servlet.http.HttpServlet;

/**
 * One HTTP request as it runs through an HTTP service's handler chain.
 */
public class SusiHttpTransactionInstance extends SusiTransactionInstanceImpl<SusiHttpTransactionData> {

	private SusiHttpService service = null;

	public SusiHttpTransactionInstance(STL stl, SusiHttpTransactionData data) {
		super(stl, data);
	}

	/**
	 * The instance of a configured transaction of an HTTP service (the data is the request's
	 * SusiHttpTransactionData).
	 */
	public SusiHttpTransactionInstance(SusiTransactionData data, SusiTransaction transaction, STL stl, SusiService service) {
		super(data, transaction, stl, service);
		this.service = service instanceof SusiHttpService ? (SusiHttpService) service : null;
	}

	/**
	 * The HTTP service running the transaction (null when made without one).
	 */
	public SusiHttpService service() {
		return service;
	}

	/**
	 * The servlet that received the request (null when made without a service).
	 */
	public HttpServlet server() {
		return service != null ? service.servlet() : null;
	}

	/**
	 * The transaction's log: an HTTP service logs its transactions as SOAP transaction logs.
	 */
	@Override
	public com.lanbelor.translog.soap.STLSoap stl() {
		return (com.lanbelor.translog.soap.STLSoap) super.stl();
	}
}
