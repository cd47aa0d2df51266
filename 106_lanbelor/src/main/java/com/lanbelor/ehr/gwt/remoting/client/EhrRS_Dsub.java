/*
 * Declares the synchronous GWT RPC contract for document subscriptions, served at the relative
 * path EhrRS_Dsub. Both methods answer with the same EhrDsubRsp type. Util lazily creates and
 * shares the single generated EhrRS_DsubAsync proxy.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubReq;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubRsp;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubsEmptyReq;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The GWT RPC service of the document subscription service (DSUB).
 */
@RemoteServiceRelativePath("EhrRS_Dsub")
public interface EhrRS_Dsub extends RemoteService {
	EhrDsubRsp subscribe(EhrDsubReq rq) throws EhrException;

	/**
	 * The request is an empty type, so the call carries no parameters of its own.
	 */
	EhrDsubRsp getNewSubscriptionsForUser(EhrDsubsEmptyReq rq) throws EhrException;

	public static class Util {
		private static EhrRS_DsubAsync instance;

		/**
		 * The shared proxy, made on first use.
		 */
		public static EhrRS_DsubAsync getInstance() {
			// Created on first call only; later calls return the cached proxy.
			if (instance == null)
				instance = (EhrRS_DsubAsync) GWT.create(EhrRS_Dsub.class);
			return instance;
		}
	}
}
