package com.lanbelor.gwt.configuration.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

public interface EntryVerificationService extends RemoteService
	{
	public String verifyEntry(String entry, String value)throws Exception;
	
	// Utility class for simplifying access to the instance of async service.
	/**
	 * Utility/Convenience class.
	 * Use EntryVerificationService.Util.getInstance() to access static instance of EntryVerificationServiceAsync
	 */
	public static class Util
		{
		private static EntryVerificationServiceAsync instance;

		public static EntryVerificationServiceAsync getInstance()
			{
			// Built once and reused by every caller, so the entry point is set a single time.
			if(instance==null)
				{
				instance=(EntryVerificationServiceAsync)GWT.create(EntryVerificationService.class);
				ServiceDefTarget target=(ServiceDefTarget)instance;
				// Requests go to the module base URL plus "EntryVerificationService", which the
				// server must serve.
				target.setServiceEntryPoint(GWT.getModuleBaseURL()+"EntryVerificationService");
				}
			return instance;
			}
		}
	}
