/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.soap;

import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.soap.STLSoap;

/**
 * One SOAP request (an HTTP request) as it runs through a SOAP service's handler chain.
 */
public class SusiSoapTransactionInstance extends SusiHttpTransactionInstance {

	public SusiSoapTransactionInstance(STLSoap stl, SusiSoapTransactionData data) {
		super(stl, data);
	}

	/**
	 * The instance of a configured transaction, run by the service.
	 */
	public SusiSoapTransactionInstance(com.lanbelor.susi.core.service.transaction.SusiTransactionData data, com.lanbelor.susi.core.service.transaction.SusiTransaction transaction,
			com.lanbelor.translog.log.msg.STL stl, com.lanbelor.susi.core.service.SusiService service) {
		super(data, transaction, stl, service);
	}

	@Override
	public SusiSoapTransactionData data() {
		return (SusiSoapTransactionData) super.data();
	}

	@Override
	public STLSoap stl() {
		return (STLSoap) super.stl();
	}
}
