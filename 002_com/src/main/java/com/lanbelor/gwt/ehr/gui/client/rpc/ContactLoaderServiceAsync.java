/*
 * Asynchronous form of contact loading; the callback receives the String result.
 */
package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface ContactLoaderServiceAsync {

	/**
	 * Load the contact details.
	 */
	public void load(AsyncCallback<String> callback);
}
