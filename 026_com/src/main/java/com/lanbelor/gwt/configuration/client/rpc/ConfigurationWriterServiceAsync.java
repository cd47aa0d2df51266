/*
 * Asynchronous form of ConfigurationWriterService. Both calls report only success or failure,
 * through a callback of type Void.
 */
package com.lanbelor.gwt.configuration.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.configuration.client.dataobject.GwtConfiguration;

public interface ConfigurationWriterServiceAsync
	{
	public void submitConfiguration(GwtConfiguration configuration, AsyncCallback<Void> callback);
	public void deleteConfiguration(String dn, AsyncCallback<Void> callbach);
	}
