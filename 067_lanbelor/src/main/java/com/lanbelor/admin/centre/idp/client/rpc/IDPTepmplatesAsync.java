package com.lanbelor.admin.centre.idp.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

/**
 * Asynchronous interface for all remote client methods. The signature of all
 * methods is equal to the remote methods, but each method additionally takes
 * a asynchronous callback.
 */
public interface IDPTepmplatesAsync {

	void idpTemplates(AsyncCallback<List<String>> caller);

	void login(String secret, String template, AsyncCallback<String[]> caller);
	
}
