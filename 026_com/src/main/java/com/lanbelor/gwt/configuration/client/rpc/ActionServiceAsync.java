/*
 * Asynchronous counterpart of ActionService, whose String result arrives through the callback.
 */
package com.lanbelor.gwt.configuration.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface ActionServiceAsync
	{
	public void actionEntry(String action, String bean_id, AsyncCallback<String> callback);
	}
