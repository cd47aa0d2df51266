/*
 * Forwards a C-STORE to the configured endpoint. It logs index IDs taken from the dataset, then
 * either reuses a StoreScu bound to the incoming association or builds a new one. The object is
 * sent streamed from the parser or as a whole dataset, depending on the 'streaming' attribute. The
 * returned status is written into the response command by a MultiDimseRsp that sends no dataset.
 * Only a newly built StoreScu has its association closed here.
 */
package com.lanbelor.susi.dcm.srv.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDCM;
import com.lanbelor.susi.dcm.client.StoreScu;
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

public class DcmCStoreFwdHandler extends DcmFwdBaseHandler {

	public void executeImpl(final DCMTransactionInstance trans) throws SException {
		Dimse rq = trans.data().rq();
		String affectedSopClass = rq.getCommand().getAffectedSOPClassUID();
		String affectedSOPInstanceUID = rq.getCommand().getAffectedSOPInstanceUID();
		trans.stl().info("affectedSOPClassUID: " + affectedSopClass + " / " + ProxyUtil.nameForUID(affectedSopClass)
				+ ", affectedSOPInstanceUID: " + affectedSOPInstanceUID);
		String usedCallingAet = (callingAet != null) ? callingAet : trans.service().getCalledAET();
		// With reuseScu, the default, the SCU comes from StoreScu.scuForAssoc, given the incoming
		// association, the endpoint's called AET and the calling AET; otherwise a fresh StoreScu
		// serves only this call.
		boolean reuseScu = handler().getAttrValBool("reuseScu", true);
		trans.stl().trace("reuseScu is: " + reuseScu);
		StoreScu storeScu;
		if (reuseScu) {
			storeScu = StoreScu.scuForAssoc(trans.data().assoc().getAssociation(), dcme.getCalledAET(), usedCallingAet, affectedSopClass,
					getPresContextsOfService(trans), trans.stl());
		} else
			storeScu = new StoreScu(affectedSopClass, getPresContextsOfService(trans), trans.stl());
		try {
			Dataset dataset = trans.data().getStreamDataset();
			// Patient ID, Study/Series/SOP Instance UID, Transfer Syntax UID
			trans.stl().addIndexIDs(dataset.getString(1048608));
			trans.stl().addIndexIDs(dataset.getString(2097165));
			trans.stl().addIndexIDs(dataset.getString(2097166));
			trans.stl().addIndexIDs(dataset.getString(524312));
			trans.stl().addIndexIDs(dataset.getString(131088));
			trans.stl().addContent(STLLevel.TRACE, new STLContentDcmDataset(dataset, "C-STORE-RQ - Dataset"));
			storeScu.openAssoc(dcme, usedCallingAet, trans.stl());
			int status;
			boolean stream = handler().getAttrValBool("streaming", true);
			if (stream) {
				// Streaming passes the incoming parser along with the bufferSize attribute, which
				// defaults to 16346.
				status = storeScu.doStreamedStore(trans.data().parser(), dataset, affectedSOPInstanceUID, handler().getAttrValInt("bufferSize", 16346));
			} else {
				status = storeScu.doStore(dataset, affectedSOPInstanceUID);
			}
			// Copied into a final local so the anonymous response class can capture it.
			final int fStatus = status;
			DcmServiceBase.MultiDimseRsp mrsp = new DcmServiceBase.MultiDimseRsp() {
				@Override
				public DimseListener getCancelListener() {
					return null;
				}
		
				@Override
				public Dataset next(ActiveAssociation actAssoc, Dimse dimse, Command command) throws DcmServiceException {
					handleStatus();
					return null;
				}
		
				@Override
				public void release() {
					handleStatus();
				}
				
				private void handleStatus() {
					// (0000,0900) Status
					trans.data().rspCmd().putUS(2304, fStatus);
				}
			};
			trans.data().rsp(mrsp);
			
		} catch (Exception e) {
			// An SException is rethrown as is, keeping its own info; any other exception becomes
			// C_STORE_ERROR.
			if (e instanceof SException)
				throw (SException)e;
			throw new SException(SExceptionInfoDCM.C_STORE_ERROR, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		} finally {
			// A reused SCU is left open, so its association outlives this call.
			if (!reuseScu)
				storeScu.closeAssoc();
		}
	}
}
