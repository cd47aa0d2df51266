/*
 * Asynchronous form of the authorization request; the Authorization or the failure arrives through
 * the callback.
 */
package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;

public interface AuthorizationRequestServiceAsync {

	/**
	 * Request the authorization.
	 */
	public void requestAuthorization(AsyncCallback<Authorization> callback);
}
