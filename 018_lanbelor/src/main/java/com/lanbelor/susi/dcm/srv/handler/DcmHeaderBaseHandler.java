/*
 * Base for handlers that work on the header of received DICOM data. classLoaded reads the
 * info-file directory and the addHRInfo flag. execute takes the Study Instance UID from the stream
 * dataset, creates an InfoFileUtil for the transaction on first use and marks it as receiving,
 * then calls the subclass's executeImpl. Failures become a status in the response command and are
 * rethrown as SException.
 */
package com.lanbelor.susi.dcm.srv.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDCM;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.dcm.srv.transaction.DCMTransactionInstance;
import com.lanbelor.susi.dcm.srv.util.DcmException;
import com.lanbelor.susi.dcm.srv.util.InfoFileUtil;
import com.lanbelor.translog.log.msg.STL;

import org.dcm4che.data.Dataset;

public abstract class DcmHeaderBaseHandler extends SusiHandlerExecutionCallBack<DCMTransactionInstance> {
	
	private String studyInfoStoreDir;
	private boolean addHRInfo;
	
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		studyInfoStoreDir = handler().getAttrVal("studyInfoStoreDir", "StudyInfo");
		addHRInfo = handler().getAttrValBool("addHRInfo", false);
	}

	public abstract void executeImpl(final DCMTransactionInstance trans) throws Exception;
	
	public HandlerTerminationCondition execute(DCMTransactionInstance trans) throws SException {
		STL stl = trans.stl();
		try {
			String styInstUID = getStyUID(trans.data().getStreamDataset());
			String callingAET = trans.data().assoc().getAssociation().getCallingAET();
			stl.info("received DCM data for Study Instance UID: " + styInstUID + " from callingAET: " + callingAET);
			InfoFileUtil infoFileUtil = trans.getInfoFileUtil(); 
			// Only the first call in a transaction creates the InfoFileUtil; later calls reuse the
			// one stored on the transaction, and setStateReceiving runs only on creation.
			if (infoFileUtil == null) {
				infoFileUtil = InfoFileUtil.getInstance(styInstUID, callingAET, studyInfoStoreDir, addHRInfo, stl);
				trans.setInfoFileUtil(infoFileUtil);
				infoFileUtil.setStateReceiving(stl);
			}
			executeImpl(trans);
		} catch (Exception e) {
			// Default 0x0110, or the DcmException's own status; any other exception that is not an
			// SException is wrapped as DCM_INFO_ERROR. Unlike the forwarding base, the error is
			// not logged here.
			int processingStatus = 0x0110;
			if (e instanceof DcmException) {
				processingStatus = ((DcmException)e).getProcessingStatus();
			} else {
				if (!(e instanceof SException)) {
					e = new SException(SExceptionInfoDCM.DCM_INFO_ERROR, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
				}
			}
			// Failure Reason in Response: processingStatus, (0000,0900) Status
			trans.data().rspCmd().putUS(2304, processingStatus);
			throw (SException)e;
		}
		return HandlerTerminationCondition.CONTINUE;
	}
	
	protected String getStyUID(Dataset dataset) {
		// (0020,000D) Study Instance UID
		return dataset.getString(2097165);
	}
}
