/*
 * Asynchronous twin of ConfigurationReaderService that GWT RPC requires: each method takes the
 * same parameters plus an AsyncCallback that receives the synchronous method's return value.
 */
package com.lanbelor.gwt.configuration.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.configuration.client.dataobject.GwtConfigurationMap;

/**
 * Interface definition for the RPC service
 */
public interface ConfigurationReaderServiceAsync
{
	public void retrieveConfigurationList(AsyncCallback<String[][]> callback) ;
	public void retrieveConfiguration(String dn, String object_name, String channel, String organisation_dn, String user_dn, boolean getServerConfig, boolean getClientConfig, AsyncCallback<GwtConfigurationMap> callback) ;
	public void retrieveOldConfiguration(String object_name, AsyncCallback<GwtConfigurationMap> callback);
}
