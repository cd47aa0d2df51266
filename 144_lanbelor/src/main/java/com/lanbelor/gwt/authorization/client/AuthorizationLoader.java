package com.lanbelor.gwt.authorization.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.authorization.client.rpc.AuthorizationRequestService;
import com.lanbelor.gwt.authorization.client.rpc.AuthorizationRequestServiceAsync;
import com.lanbelor.gwt.rpc.client.MessagePopupCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class AuthorizationLoader {

	private Authorization authorization = null;
	private List<AuthorizationListener> listeners = new ArrayList<AuthorizationListener>();
	
	
	/**
	 * Create a new authorization loader
	 */
	public AuthorizationLoader() {
	}
	
	
	/**
	 * A derived class should override this method to be notified when the 
	 * authorization is loaded.
	 * @param authorization the client authorization as a HashMap
	 */
	public abstract void onAuthorizationLoad(Authorization authorization);
	
    /**
     * A listener added after loading is called at once with the stored result; one added before is
     * called only when the request completes.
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
        versionService.requestAuthorization(new MessagePopupCallback(new AuthorizationRequest()));
    }
    

    class AuthorizationRequest implements AsyncCallback<Authorization> {
		@Override
		public void onFailure(Throwable caught) {
			// On failure a fresh Authorization is used whose default denies every key that is
			// asked for.
			authorization = new Authorization();
			authorization.setDefault(Boolean.FALSE);
			onAuthorizationLoad(authorization);
			
	        // The field and the abstract hook are updated before the listeners run, so a listener
	        // added from inside a callback is told at once and is also reached by this loop.
	        for (AuthorizationListener listener : listeners) {
	            listener.onAuthorizationLoad(authorization);
	        }
		}

		@Override
		public void onSuccess(Authorization result) {
			authorization = result;
			onAuthorizationLoad(authorization);
			
	        for (AuthorizationListener listener : listeners) {
	            listener.onAuthorizationLoad(authorization);
	        }
		}    	
    }
}
