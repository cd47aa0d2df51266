package com.lanbelor.gwt.configuration.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

public interface ValueLoaderService extends RemoteService
	{
	public String[][] retrieveValuesFromClass(String object_provider_class_name);
	/**
	 * Overload that adds a parameter for the provider class. ActorConfiguration always uses this
	 * form, passing null when no parameter is given.
	 */
	public String[][] retrieveValuesFromClass(String object_provider_class_name, String object_provider_class_parameter);
	
	// Utility class for simplifying access to the instance of async service.
	/**
	 * Utility/Convenience class.
	 * Use ValueLoaderService.Util.getInstance() to access static instance of ValueLoaderServiceAsync
	 */
	public static class Util
		{
		private static ValueLoaderServiceAsync instance;

		public static ValueLoaderServiceAsync getInstance()
			{
			// Created on first use and then shared. One thread means no race on this check.
			if(instance==null)
				{
				instance=(ValueLoaderServiceAsync)GWT.create(ValueLoaderService.class);
				ServiceDefTarget target=(ServiceDefTarget)instance;
				// The entry point is the module base URL plus "ValueLoaderService".
				target.setServiceEntryPoint(GWT.getModuleBaseURL()+"ValueLoaderService");
				}
			return instance;
			}
		}
	}
