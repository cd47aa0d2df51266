/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.soap;

import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.translog.soap.STLSoap;

/**
 * One SOAP request as it runs through a SOAP service's handler chain.
 */
public class SusiSoapTransactionInstance extends SusiTransactionInstanceImpl<SusiSoapTransactionData> {

	public SusiSoapTransactionInstance(STLSoap stl, SusiSoapTransactionData data) {
		super(stl, data);
	}

	@Override
	public STLSoap stl() {
		return (STLSoap) super.stl();
	}
}
