/*
 * Binds one DCM transaction run to its data, its CalledAET service and the DCMServer that received
 * the request. data() and service() narrow the inherited results to the DICOM types. An optional
 * InfoFileUtil can be attached after construction.
 */
package com.lanbelor.susi.dcm.srv.transaction;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.susi.dcm.srv.DCMServer;
import com.lanbelor.susi.dcm.srv.service.CalledAET;
import com.lanbelor.susi.dcm.srv.util.InfoFileUtil;
import com.lanbelor.translog.log.msg.STL;

public class DCMTransactionInstance extends SusiTransactionInstanceImpl {
	/**
	 * Null until setInfoFileUtil is called.
	 */
	private InfoFileUtil infoFileUtil = null;
	private DCMServer server = null;

	public DCMTransactionInstance(SusiTransactionData data, SusiTransaction transaction, STL stl,
			SusiService service, DCMServer server) throws SException {
		super(data, transaction, stl, service);
		this.server = server;
	}

	@Override
	public DCMTransactionData data() {
		// Fails with a ClassCastException if the instance was built with data other than
		// DCMTransactionData.
		return (DCMTransactionData) super.data();
	}

	@Override
	public CalledAET service() {
		// Fails with a ClassCastException if the service passed at construction was not a
		// CalledAET.
		return (CalledAET) super.service();
	}

	public DCMServer server() {
		return server;
	}

	public InfoFileUtil getInfoFileUtil() {
		return infoFileUtil;
	}

	public void setInfoFileUtil(InfoFileUtil infoFileUtil) {
		this.infoFileUtil = infoFileUtil;
	}

}
