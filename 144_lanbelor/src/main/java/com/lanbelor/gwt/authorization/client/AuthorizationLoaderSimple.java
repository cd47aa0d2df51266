package com.lanbelor.gwt.authorization.client;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.authorization.client.rpc.AuthorizationRequestService;
import com.lanbelor.gwt.authorization.client.rpc.AuthorizationRequestServiceAsync;

import java.util.ArrayList;
import java.util.List;

public abstract class AuthorizationLoaderSimple {

	private Authorization authorization = null;
	private List<AuthorizationListener> listeners = new ArrayList<AuthorizationListener>();
	
	
	/**
	 * Create a new authorization loader
	 */
	public AuthorizationLoaderSimple() {
	}
	
	
	/**
	 * A derived class should override this method to be notified when the 
	 * authorization is loaded.
	 * @param authorization the client authorization as a HashMap
	 */
	public abstract void onAuthorizationLoad(Authorization authorization);
	
    /**
     * Duplicates are not filtered; a listener added twice is notified twice.
     */
    public void addAuthorizationListener(AuthorizationListener listener) {
    	if (listener == null)
    		return;
    	
        listeners.add(listener);
        if (authorization != null)
            listener.onAuthorizationLoad(authorization);
    }

    public void removeAuthorizationListener(AuthorizationListener listener) {
    	if (listener == null)
    		return;
    	
        listeners.remove(listener);
    }
    
    /**
     * The argument is ignored; every listener is removed.
     */
    public void clearAuthorizationListener(AuthorizationListener listener) {
        listeners.clear();
    }

    
    /**
     * Retrieve the authorization from the server.
     */
    public void retrieveAuthorization() {
        AuthorizationRequestServiceAsync versionService = AuthorizationRequestService.Util.getInstance();
        versionService.requestAuthorization(new AuthorizationRequest());
    }
    

    class AuthorizationRequest implements AsyncCallback<Authorization> {
		@Override
		public void onFailure(Throwable caught) {
			Window.alert("There was a problem loading the authorization");
				
			// On failure the user is alerted first, then a fresh Authorization with default false
			// is handed on, which grants nothing.
			authorization = new Authorization();
			authorization.setDefault(Boolean.FALSE);
			onAuthorizationLoad(authorization);
			
	        for (AuthorizationListener listener : listeners) {
	            listener.onAuthorizationLoad(authorization);
	        }
		}

		@Override
		public void onSuccess(Authorization result) {
			// The result is stored and passed on as it comes from the server, with no null check,
			// so a null result reaches every listener and late-added listeners are never called.
			authorization = result;
			onAuthorizationLoad(authorization);
			
	        for (AuthorizationListener listener : listeners) {
	            listener.onAuthorizationLoad(authorization);
	        }
		}    	
    }
}
