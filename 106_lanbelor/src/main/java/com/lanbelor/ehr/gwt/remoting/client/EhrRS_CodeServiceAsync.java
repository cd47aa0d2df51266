/*
 * Non-blocking counterpart of EhrRS_CodeService; GWT pairs the two by the Async suffix and
 * matching signatures.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRq;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRsp;

/**
 * The asynchronous interface of EhrRS_CodeService.
 */
public interface EhrRS_CodeServiceAsync {
	/**
	 * The callback's type argument must stay SessionPropRsp, the synchronous method's return type.
	 */
	void setSessionProperties(SessionPropRq rq, AsyncCallback<SessionPropRsp> callback);
}
