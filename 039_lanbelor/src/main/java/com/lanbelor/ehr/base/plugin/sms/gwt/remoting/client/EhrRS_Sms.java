/*
 * Declares a GWT remote service mapped to the relative path EhrRS_Sms, with no methods yet; Util
 * builds and caches a single async proxy for client code.
 */
package com.lanbelor.ehr.base.plugin.sms.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("EhrRS_Sms")
public interface EhrRS_Sms extends RemoteService {
	/**
	 * Utility class to get the RPC Async interface from client-side code
	 */
	public static class Util {
		private static EhrRS_SmsAsync instance;

		public static EhrRS_SmsAsync getInstance() {
			// The proxy is created by GWT.create on the first call and then reused by every later
			// call.
			if (instance == null) {
				instance = (EhrRS_SmsAsync) GWT.create(EhrRS_Sms.class);
			}
			return instance;
		}
	}
}
