package com.lanbelor.gwt.configuration.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

public interface SessionValidationService extends RemoteService
	{
	public String[] validateSession()throws Exception;
	
	// Utility class for simplifying access to the instance of async service.
	/**
	 * Utility/Convenience class.
	 * Use SessionValidationService.Util.getInstance() to access static instance of SessionValidationServiceAsync
	 */
	public static class Util
		{
		private static SessionValidationServiceAsync instance;

		public static SessionValidationServiceAsync getInstance()
			{
			// Lazy single instance. Later calls return the same proxy with its entry point already
			// set.
			if(instance==null)
				{
				instance=(SessionValidationServiceAsync)GWT.create(SessionValidationService.class);
				ServiceDefTarget target=(ServiceDefTarget)instance;
				// The endpoint path is the module base URL plus "SessionValidationService" and
				// must match the server mapping.
				target.setServiceEntryPoint(GWT.getModuleBaseURL()+"SessionValidationService");
				}
			return instance;
			}
		}
	}
