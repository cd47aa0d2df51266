/*
 * GWT RPC service interface bound to the relative path "EhrRS_Email". It declares no methods yet.
 * Clients reach it through an async proxy that is created once and then held in a static field of
 * Util.
 */
package com.lanbelor.ehr.base.plugin.email.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * Email remoteservice<br>
 * 
 */
@RemoteServiceRelativePath("EhrRS_Email")
public interface EhrRS_Email extends RemoteService {

	// ------------------------------------
	// static members / methods
	// ------------------------------------
	public static class Util {
		// ---------------------------------
		// static members
		// ---------------------------------
		private static EhrRS_EmailAsync instance;

		// ---------------------------------
		// methods
		// ---------------------------------
		public static EhrRS_EmailAsync getInstance() {
			// GWT.create runs only on the first call. Every later call returns the same cached
			// proxy instance.
			if (instance == null) {
				instance = (EhrRS_EmailAsync) GWT.create(EhrRS_Email.class);
			}

			return instance;
		}
	}

}
