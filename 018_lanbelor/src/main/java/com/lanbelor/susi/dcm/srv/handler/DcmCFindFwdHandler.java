/*
 * Forwards a C-FIND to the configured endpoint and replays the collected matches to the caller.
 * FindScu sends the query on its own association, and its FindListener buffers each pending
 * dataset. In finished() it wraps the list in a MultiDimseRsp that hands out one dataset per
 * next() call. The calling thread blocks on lockObj until finished() sets done[0], so executeImpl
 * returns only after that response object is stored on the transaction.
 */
package com.lanbelor.susi.dcm.srv.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDCM;
import com.lanbelor.susi.dcm.client.FindListener;
import com.lanbelor.susi.dcm.client.FindScu;
import com.lanbelor.susi.dcm.srv.transaction.DCMTransactionInstance;
import com.lanbelor.susi.dcm.srv.util.ProxyUtil;
import com.lanbelor.susi.dcm.srv.util.STLContentDcmDataset;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.Association;
import org.dcm4che.net.DcmServiceBase;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;
import org.dcm4che.net.DimseListener;

public class DcmCFindFwdHandler extends DcmFwdBaseHandler {

	public void executeImpl(final DCMTransactionInstance trans) throws SException {
		try {
			String affectedSopClass = trans.data().rq().getCommand().getAffectedSOPClassUID();
			trans.stl().info("affectedSOPClassUID: " + affectedSopClass + " / " + ProxyUtil.nameForUID(affectedSopClass));
			// lockObj and the one-element array done form the hand-off between the listener and
			// this method; the array lets the anonymous listener change a flag that is captured as
			// final.
			final Object lockObj = new Object();
			final boolean[] done = new boolean[1];
			final FindScu findScu = new FindScu(affectedSopClass, getPresContextsOfService(trans), null, trans.stl());
			FindListener findListener = new FindListener() {
				// Keeps matches in arrival order; none is sent back before finished() runs.
				List<Dataset> findResultList = new ArrayList<Dataset>();
				public void warnErrorStatus(Association association, Dimse dimse) {
					Command command = dimse.getCommand();
					int status = command.getStatus();
					// (0000,0900) Status
					trans.data().rspCmd().putUS(2304, status);
					findScu.closeAssoc();
				}
				public void pendingResult(Dataset ds) {
					findResultList.add(ds);
				}
				public void finished() {
					findScu.closeAssoc();
					final Iterator<Dataset> it = findResultList.iterator();
					DcmServiceBase.MultiDimseRsp mrsp = new DcmServiceBase.MultiDimseRsp() {

						@Override
						public DimseListener getCancelListener() {
							return null;
						}

						@Override
						public Dataset next(ActiveAssociation actAssoc, Dimse dimse, Command command) throws DcmServiceException {
							if (it.hasNext()) {
								Dataset ds = it.next();
								trans.stl().addContent(STLLevel.TRACE, new STLContentDcmDataset(ds, "C-FIND-Rsp Dataset"));
								return ds;
							}
							// Iterator exhausted: status 0 is written and null ends the
							// multi-response; e.g. with 3 matches next() returns 3 datasets, then
							// null on the fourth call.
							trans.data().rspCmd().putUS(2304, 0);
							return null;
						}

						@Override
						public void release() {
							trans.data().rspCmd().putUS(2304, 0);
						}
						
					};
					trans.data().rsp(mrsp);
					trans.stl().debug("received: " + findResultList.size() + " results from FwdDestination.");
					trans.stl().debug("forwarded C-FIND releases --> release lock now");
					// done[0] is set and notify is called under the same monitor the wait loop
					// uses, so a wait that starts later sees the flag and is skipped.
					synchronized (lockObj) {
						done[0] = true;
						lockObj.notify();
					}
				}
			};
			findScu.setFindListener(findListener);
			Dataset cFindRq = trans.data().rq().getDataset();
			trans.stl().addContent(STLLevel.TRACE, new STLContentDcmDataset(cFindRq, "C-FIND-RQ - Dataset"));
			String usedCallingAet = (callingAet != null) ? callingAet : trans.service().getCalledAET();
			findScu.openAssoc(dcme, usedCallingAet, trans.stl());
			try {
				findScu.doFind(cFindRq);
			} catch (Exception ex) {
				// Closes the association before the exception is rethrown and wrapped as
				// C_FIND_ERROR below.
				findScu.closeAssoc();
				throw ex;
			}
			
			trans.stl().trace("wait for FWD-SCU to finish C-FIND ...");
			synchronized (lockObj) {
				// The loop guards against spurious wakeups, and reading done[0] under the lock
				// makes the write in finished() visible.
				while (!done[0]) {
					lockObj.wait();
				}
			}
			trans.stl().trace("wait released --> finish C-FIND forward");
			
		} catch (Exception e) {
			throw new SException(SExceptionInfoDCM.C_FIND_ERROR, e.getMessage(),
					handler().buildCfgHierarchyInfo(), e);
		}
	}
}
