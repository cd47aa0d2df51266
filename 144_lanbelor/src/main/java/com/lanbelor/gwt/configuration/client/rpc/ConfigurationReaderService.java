package com.lanbelor.gwt.configuration.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.lanbelor.gwt.configuration.client.dataobject.GwtConfigurationMap;

public interface ConfigurationReaderService extends RemoteService
{
	/**
	 * This function returns an Array with one entry per configuration. <br>
	 * 
	 * @return
	 * @throws Exception
	 */
	public String[][] retrieveConfigurationList() throws Exception;
	
	/**
	 * This function returns a Map with the requested configuration.<br>
	 * One entry in the map contains the instance name and the objects configuration.<br>
	 * The object configuration is a class that contain all relevant data to represent the object configuration.<br>
	 * @param dn
	 * @param object_name
	 * @param channel
	 * @param organisation_dn
	 * @param user_dn
	 * @param getServerConfig
	 * @param getClientConfig
	 * @return
	 * @throws Exception
	 */
	public GwtConfigurationMap retrieveConfiguration(String dn, String object_name, String channel, String organisation_dn, String user_dn, boolean getServerConfig, boolean getClientConfig) throws Exception;
	
	/**
	 * This function returns the old xml configuration 
	 * @param object_name
	 * @return
	 */
	public GwtConfigurationMap retrieveOldConfiguration(String object_name);

	/**
	 * Utility class to get the RPC Async interface from client-side code
	 */
	public static class Util
	{	private static ConfigurationReaderServiceAsync instance;

		public static ConfigurationReaderServiceAsync getInstance()
		{	if (instance == null)
			{	instance = (ConfigurationReaderServiceAsync)GWT.create(ConfigurationReaderService.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "ConfigurationReaderService");
			}

			return instance;
		}
	}
}
