/*
 * Callback counterpart of EhrRS_Dsub: the same method names and requests, with results or an
 * EhrException delivered through AsyncCallback<EhrDsubRsp>.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubReq;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubRsp;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubsEmptyReq;

/**
 * The asynchronous interface of EhrRS_Dsub.
 */
public interface EhrRS_DsubAsync {
	void subscribe(EhrDsubReq rq, AsyncCallback<EhrDsubRsp> callback);

	void getNewSubscriptionsForUser(EhrDsubsEmptyReq rq, AsyncCallback<EhrDsubRsp> callback);
}
