/*
 * Callback counterpart of EhrRS_InterCom, delivering the ICStoreResponse or an EhrException to the
 * callback.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.interCom.data.ICStorePatReq;
import com.lanbelor.ehr.base.plugin.interCom.data.ICStoreResponse;

/**
 * The asynchronous interface of EhrRS_InterCom.
 */
public interface EhrRS_InterComAsync {
	void storePat(ICStorePatReq rq, AsyncCallback<ICStoreResponse> callback);
}
