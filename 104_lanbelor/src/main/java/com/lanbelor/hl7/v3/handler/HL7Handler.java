package com.lanbelor.hl7.v3.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.hl7.v3.define.HL7V3MessageID;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.client.Hl7IIUtil;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

/**
 * Base of the handlers of HL7 v3 SOAP transactions: the message kind by the request's action, ids
 * in CX form, and the local community of the configuration ("Communities", resolved
 * hierarchically).
 */
public abstract class HL7Handler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance> {

	private Communities communities = null;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		this.communities = handler().filter().resolveHierarchical("Communities");
	}

	/**
	 * The id in CX form (extension^^^&amp;root&amp;ISO).
	 */
	public static String toXC(II id) {
		return new Hl7IIUtil().toCX(id);
	}

	/**
	 * Whether the request is an ITI-44 duplicates resolved (merge) message.
	 */
	protected boolean isPIXMergeAction(SusiSoapTransactionInstance trans) {
		return HL7V3MessageID.ITI44_PIX_DUPLICATE_RESOLVED.id().equals(trans.data().soapAction().rqAction());
	}

	/**
	 * The local community; it must be configured.
	 */
	protected Community localCommunityNN() throws SException {
		if (communities == null) {
			throw new SException(SExceptionInfo.NoLocalCommunityConfigured, "no Communities configured", handler().buildCfgHierarchyInfo());
		}
		return communities.localCommunityNN();
	}
}
