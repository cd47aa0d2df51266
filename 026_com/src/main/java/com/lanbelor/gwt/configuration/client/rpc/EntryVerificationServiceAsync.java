/*
 * Asynchronous form of EntryVerificationService, returning the verification result string through
 * the callback.
 */
package com.lanbelor.gwt.configuration.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface EntryVerificationServiceAsync
	{
	public void verifyEntry(String entry, String value, AsyncCallback<String> callback);
	}
