/*
 * Forwards a C-ECHO to the configured endpoint dcme. It builds an EchoScu from the affected SOP
 * class and the service's active presentation contexts, opens an association, sends one echo
 * request and stores the response on the transaction. A status of 0 is logged as success and
 * anything else as an error, and any exception is wrapped as C_ECHO_ERROR.
 */
package com.lanbelor.susi.dcm.srv.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDCM;
import com.lanbelor.susi.dcm.client.EchoScu;
import com.lanbelor.susi.dcm.srv.transaction.DCMTransactionInstance;
import com.lanbelor.susi.dcm.srv.util.ProxyUtil;

import org.dcm4che.net.FutureRSP;

public class DcmCEchoFwdHandler extends DcmFwdBaseHandler {

	public void executeImpl(final DCMTransactionInstance trans) throws SException {
		String affectedSopClass = trans.data().rq().getCommand().getAffectedSOPClassUID();
		trans.stl().info("affectedSOPClassUID: " + affectedSopClass + " / " + ProxyUtil.nameForUID(affectedSopClass));
		EchoScu echoSCU = new EchoScu(affectedSopClass, getPresContextsOfService(trans), trans.stl());
		try {
			// The configured calling AET wins; without one, the AET this service was called on is
			// reused as the calling AET toward the endpoint.
			String usedCallingAet = (callingAet != null) ? callingAet : trans.service().getCalledAET();
			echoSCU.openAssoc(dcme, usedCallingAet, trans.stl());
			FutureRSP rsp = echoSCU.actAssoc().invoke(echoSCU.makeEchoRQ());
			trans.data().rsp(rsp);
			if (rsp.get().getCommand().getStatus() == 0)
				trans.stl().info("C-Echo scuccess to: " + dcme.buildCfgHierarchyInfo());
			else
				trans.stl().error("C-Echo failed to: " + dcme.buildCfgHierarchyInfo());
		} catch (Exception e) {
			throw new SException(SExceptionInfoDCM.C_ECHO_ERROR, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		} finally {
			// Runs after success and failure alike, so the association is closed even when
			// openAssoc or invoke throws.
			echoSCU.closeAssoc();
		}
	}
}
