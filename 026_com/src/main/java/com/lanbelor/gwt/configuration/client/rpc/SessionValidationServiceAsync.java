/*
 * Asynchronous form of SessionValidationService, whose String array arrives through the callback.
 */
package com.lanbelor.gwt.configuration.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface SessionValidationServiceAsync
	{
	public void validateSession(AsyncCallback<String[]> callback);
	}
