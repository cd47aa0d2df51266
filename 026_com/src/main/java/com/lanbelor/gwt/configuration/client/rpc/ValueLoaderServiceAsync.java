/*
 * Asynchronous form of ValueLoaderService, with one overload taking only the provider class name
 * and one also taking its parameter.
 */
package com.lanbelor.gwt.configuration.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface ValueLoaderServiceAsync
	{
	public void retrieveValuesFromClass(String object_provider_class_name, AsyncCallback<String[][]> callback);
	public void retrieveValuesFromClass(String object_provider_class_name, String object_provider_class_parameter, AsyncCallback<String[][]> callback);
	}
