/*
 * Non-blocking counterpart of EhrRS_CodeSystem, implemented by the proxy from
 * EhrRS_CodeSystem.Util.getInstance.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRq;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRsp;

/**
 * The asynchronous interface of EhrRS_CodeSystem.
 */
public interface EhrRS_CodeSystemAsync {
	/**
	 * The domains response arrives in onSuccess; a thrown EhrException arrives in onFailure.
	 */
	void getDomains(DomainsRq rq, AsyncCallback<DomainsRsp> callback);
}
