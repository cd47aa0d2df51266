package com.lanbelor.gwt.authorization.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.authorization.client.Authorization;

/**
 * The asynchronous version of the AuthorizationRequestService.
 * 
 * Documentation can be found in AuthorizationRequestService.
 * 
 * @see com.lanbelor.gwt.authorization.client.rpc.AuthorizationRequestService
 *
 */
public interface AuthorizationRequestServiceAsync {

	/**
	 * The asynchronous service call method definition.
	 * 
	 * Documentation can be found in AuthorizationRequestService.
	 * @param callback
	 * @see com.lanbelor.gwt.authorization.client.rpc.AuthorizationRequestService
	 */
	public void requestAuthorization(AsyncCallback<Authorization> callback);
	
}
