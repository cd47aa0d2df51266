/*
 * Shared base for the forwarding handlers. classLoaded resolves from configuration the target
 * endpoint dcme, the calling AET and the single DcmEvent that the parent accepts. execute checks
 * the transaction's event against that one, delegates to the subclass's executeImpl, and on any
 * failure writes a status into the response command and rethrows it as an SException.
 * getPresContextsOfService gives subclasses the service's active presentation contexts.
 */
package com.lanbelor.susi.dcm.srv.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterActive;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDCM;
import com.lanbelor.susi.core.resource.dcm.DcmEndpointImpl;
import com.lanbelor.susi.core.resource.dcm.PresentationContext;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.dcm.srv.DCMServer;
import com.lanbelor.susi.dcm.srv.transaction.DCMTransactionInstance;
import com.lanbelor.susi.dcm.srv.util.DcmException;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

public abstract class DcmFwdBaseHandler extends SusiHandlerExecutionCallBack<DCMTransactionInstance> {

	protected DcmEndpointImpl dcme = null;
	protected String callingAet = null;
	protected DCMServer.DcmEvent supportedDcmEvent = null;
	
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		try {
			// A DcmEndpointImpl child is mandatory; a failed lookup is rethrown with the handler's
			// config path added.
			dcme = (DcmEndpointImpl)handler().filter().findObject(new COBIteratorFilterClass(DcmEndpointImpl.class), true, true);
		} catch (CodeSystemException cse) {
			throw new CodeSystemException("one DCME is required as child of " + handler().buildCfgHierarchyInfo(), cse);
		}
		// The endpoint's calling AET takes priority over the handler's callingAET attribute; if
		// both are null, subclasses fall back to the called AET of the service.
		callingAet = dcme.getCallingAET();
		if (callingAet == null)
			callingAet = handler().getAttrVal("callingAET", null);
		supportedDcmEvent = DCMServer.DcmEvent.valueOf(handler().getParent().getAttrVal("dcmEvent"));
	}

	public abstract void executeImpl(final DCMTransactionInstance trans) throws SException;
	
	public HandlerTerminationCondition execute(DCMTransactionInstance trans) throws SException {
		STL stl = trans.stl();
		try {
			stl.info("from callingAET '" + trans.data().assoc().getAssociation().getCallingAET() + "' to calledAET '" + trans.data().assoc().getAssociation().getCalledAET() + "' on handler: " + handler().buildCfgHierarchyInfo());
			DCMServer.DcmEvent dcmEvent = trans.data().event();
			stl.info("forwarding dcmEvent '" + dcmEvent + "' to DCME: " + dcme);
			// A mismatch is thrown as a plain Exception, so the catch below reports it as
			// DCM_FWD_ERROR.
			if (dcmEvent != supportedDcmEvent)
				throw new Exception("DcmEvent '" + dcmEvent + "' not supported on this handler");
			executeImpl(trans);
		} catch (Exception e) {
			// Default status, replaced by the one a DcmException carries; any other exception that
			// is not an SException is wrapped, so the cast at the end holds.
			int processingStatus = 0x0110;
			if (e instanceof DcmException) {
				processingStatus = ((DcmException)e).getProcessingStatus();
			} else {
				if (!(e instanceof SException)) {
					e = new SException(SExceptionInfoDCM.DCM_FWD_ERROR, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
				}
			}
			trans.stl().error(e);
			// Failure Reason in Response: processingStatus, (0000,0900) Status
			trans.data().rspCmd().putUS(2304, processingStatus);
			throw (SException)e;
		}
		return HandlerTerminationCondition.CONTINUE;
	}
	
    protected List<PresentationContext> getPresContextsOfService(DCMTransactionInstance trans) {
    	return new IteratorCOBImpl(
    			trans.service().getChilds(),
    			new COBIteratorFilter[]{new COBIteratorFilterClass(PresentationContext.class), new COBIteratorFilterActive()}
    		).getList();
    }
}
