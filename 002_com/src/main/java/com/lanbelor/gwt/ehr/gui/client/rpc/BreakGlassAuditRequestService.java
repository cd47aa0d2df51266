/*
 * Declares the GWT RPC call that writes a break glass audit for a DocumentClientDto, and caches
 * one async proxy bound to its service path.
 */
package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

public interface BreakGlassAuditRequestService extends RemoteService {

	/**
	 * Write break glass audit.
	 */
	public void writeBreakGlassAudit(DocumentClientDto doc) throws Exception;
	

	/**
	 * 
	 * Use this class to get an instance of this service with an asynchronous
	 * API.
	 *
	 */
	public static class Util {
		private static BreakGlassAuditRequestServiceAsync instance;
		
		public static BreakGlassAuditRequestServiceAsync getInstance() {
			// The first call creates the proxy and points it at the module base URL plus
			// "BreakGlassAuditRequestService"; every later call reuses that instance without
			// rebinding.
			if (instance == null) {
				instance = (BreakGlassAuditRequestServiceAsync) GWT.create(BreakGlassAuditRequestService.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "BreakGlassAuditRequestService");
			}
			return instance;
		}
	}
}
