/*
 * Declares the remote calls that save or delete a configuration, and a helper that supplies the
 * client proxy for them. Util builds the proxy once, on first use. It points the proxy at the
 * module base URL plus "ConfigurationWriterService" and hands the same instance to every later
 * caller.
 */
package com.lanbelor.gwt.configuration.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.lanbelor.gwt.configuration.client.dataobject.GwtConfiguration;

public interface ConfigurationWriterService extends RemoteService
	{
	public void submitConfiguration(GwtConfiguration configuration)throws Exception;
	public void deleteConfiguration(String dn)throws Exception;
	
	// Utility class for simplifying access to the instance of async service.
	/**
	 * Utility/Convenience class.
	 * Use ConfigurationWriterService.Util.getInstance() to access static instance of ConfigurationWriterServiceAsync
	 */
	public static class Util
		{
		private static ConfigurationWriterServiceAsync instance;

		public static ConfigurationWriterServiceAsync getInstance()
			{
			// The proxy is created only on the first call. Every later call returns that same
			// instance with its entry point already set.
			if(instance==null)
				{
				instance=(ConfigurationWriterServiceAsync)GWT.create(ConfigurationWriterService.class);
				ServiceDefTarget target=(ServiceDefTarget)instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL()+"ConfigurationWriterService");
				}
			return instance;
			}
		}
	}
