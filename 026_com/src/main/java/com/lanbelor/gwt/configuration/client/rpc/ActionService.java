package com.lanbelor.gwt.configuration.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

public interface ActionService extends RemoteService
	{
	public String actionEntry(String action, String bean_id)throws Exception;

	// Utility class for simplifying access to the instance of async service.
	/**
	 * Utility/Convenience class.
	 * Use ActionService.Util.getInstance() to access static instance of ActionServiceAsync
	 */
	public static class Util
		{
		private static ActionServiceAsync instance;

		public static ActionServiceAsync getInstance()
			{
			// Created on first use and shared afterwards. Browser code runs on one thread, so this
			// null check needs no locking.
			if(instance==null)
				{
				instance=(ActionServiceAsync)GWT.create(ActionService.class);
				ServiceDefTarget target=(ServiceDefTarget)instance;
				// Calls go to the module base URL plus "ActionService", so the server must answer
				// at that path.
				target.setServiceEntryPoint(GWT.getModuleBaseURL()+"ActionService");
				}
			return instance;
			}
		}
	}
