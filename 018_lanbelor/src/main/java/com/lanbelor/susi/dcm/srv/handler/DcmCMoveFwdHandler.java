/*
 * Forwards a C-MOVE to the configured endpoint and reports the outcome to the caller as one final
 * status. The move destination comes from the incoming command unless the endpoint configures its
 * own. moveScu.doMove returns a single status, and a MultiDimseRsp that never yields a dataset
 * writes it into the response command from both next() and release(). The association toward the
 * endpoint is closed in finally, whatever the outcome.
 */
package com.lanbelor.susi.dcm.srv.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDCM;
import com.lanbelor.susi.dcm.client.MoveScu;
import com.lanbelor.susi.dcm.srv.transaction.DCMTransactionInstance;
import com.lanbelor.susi.dcm.srv.util.ProxyUtil;
import com.lanbelor.susi.dcm.srv.util.STLContentDcmDataset;
import com.lanbelor.translog.log.obj.STLLevel;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.DcmServiceBase;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;
import org.dcm4che.net.DimseListener;

public class DcmCMoveFwdHandler extends DcmFwdBaseHandler {

	public void executeImpl(final DCMTransactionInstance trans) throws SException {
		String affectedSopClass = trans.data().rq().getCommand().getAffectedSOPClassUID();
		trans.stl().info("affectedSOPClassUID: " + affectedSopClass + " / " + ProxyUtil.nameForUID(affectedSopClass));
		final MoveScu moveScu = new MoveScu(affectedSopClass, getPresContextsOfService(trans), trans.stl());
		try {
			Dataset cMoveRq = trans.data().rq().getDataset();
			trans.stl().addContent(STLLevel.TRACE, new STLContentDcmDataset(cMoveRq, "C_MOVE_RQ - Dataset"));
			// (0000,0600) Move Destination
			String moveAET = trans.data().rq().getCommand().getString(1536);
			trans.stl().info("Move Destination from Command: " + moveAET);
			String cfgMoveAET = dcme.getMoveAET();
			// An empty configured AET counts as not set, so the caller's destination stays in use.
			if (cfgMoveAET != null && !cfgMoveAET.isEmpty()) {
				moveAET = cfgMoveAET;
				trans.stl().info("Move Destination replaced with configured one: " + moveAET);
			}
			String usedCallingAet = (callingAet != null) ? callingAet : trans.service().getCalledAET();
			moveScu.openAssoc(dcme, usedCallingAet, trans.stl());
			// Kept final so the anonymous response object below can capture it.
			final int status = moveScu.doMove(cMoveRq, moveAET);
			DcmServiceBase.MultiDimseRsp mrsp = new DcmServiceBase.MultiDimseRsp() {

				@Override
				public DimseListener getCancelListener() {
					return null;
				}

				@Override
				public Dataset next(ActiveAssociation actAssoc, Dimse dimse, Command command) throws DcmServiceException {
					// The status is written first, and returning null then ends the response
					// without a dataset.
					handleStatus();
					return null;
				}

				@Override
				public void release() {
					handleStatus();
				}
				
				private void handleStatus() {
					// (0000,0900) Status
					trans.data().rspCmd().putUS(2304, status);
				}
				
			};
			trans.data().rsp(mrsp);
		} catch (Exception e) {
			throw new SException(SExceptionInfoDCM.C_MOVE_ERROR, e.getMessage(),
					handler().buildCfgHierarchyInfo(), e);
		} finally {
			moveScu.closeAssoc();
		}
	}
}
