package com.lanbelor.gwt.ehr.gui.client.authorization;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.AuthorizationRequestService;
import com.lanbelor.gwt.rpc.client.MessagePopupCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches the authorization map of the current user and passes each loaded map first to the
 * subclass hook, then to every listener in the order they were added.
 */
public abstract class AuthorizationLoader
{
	private Authorization authorization = null;

	private List<AuthorizationListener> listeners = null;

	
	public AuthorizationLoader()
	{
		listeners = new ArrayList<AuthorizationListener>();
	}


	/**
	 * This method is invoked when a new authorization object is set.
	 * 
	 * @param authorization
	 *            The new authorization object.
	 */
	public abstract void onAuthorizationLoad(Authorization authorization);


	/**
	 * This method adds an authorization listener to this loader. If this loader has already consumed an authorization object, it will be given directly to the listener.
	 * 
	 * @param listener
	 *            The listener to be added.
	 */
	public void addAuthorizationListener(AuthorizationListener listener)
	{
		if (listener == null) return;
		// A listener added twice is kept only once, but it still receives the cached map again
		// below.
		if (listeners.contains(listener) == false) listeners.add(listener);

		// Listeners added after a load get the cached map at once, so they need not wait for the
		// next retrieval.
		if (authorization != null)
		{
			listener.onAuthorizationLoad(authorization);
		}
	}


	/**
	 * This method removes an authorization listener from this loaders listener list.
	 * 
	 * @param listener
	 */
	public void removeAuthorizationListener(AuthorizationListener listener)
	{
		if (listener == null) return;
		listeners.remove(listener);
	}


	/**
	 * This method removes all authorization listeners from this loader.
	 * 
	 * @param listener
	 */
	public void clearAuthorizationListener(AuthorizationListener listener)
	{
		listeners.clear();
	}


	/**
	 * This method requests the authorization list of the current user from the web application.
	 * 
	 */
	public void retrieveAuthorization()
	{
		AuthorizationRequestService.Util.getInstance().requestAuthorization(new MessagePopupCallback<Authorization>(new AuthorizationRequest()));
	}


	class AuthorizationRequest implements AsyncCallback<Authorization>
	{

		@Override
		public void onFailure(Throwable caught)
		{
			// On failure an empty map is published, so every lookup reads false and listeners are
			// still notified.
			authorization = new Authorization();
			onAuthorizationLoad(authorization);

			for (AuthorizationListener listener : listeners)
			{
				listener.onAuthorizationLoad(authorization);
			}
		}


		@Override
		public void onSuccess(Authorization result)
		{
			authorization = result;
			onAuthorizationLoad(authorization);

			for (AuthorizationListener listener : listeners)
			{
				listener.onAuthorizationLoad(authorization);
			}
		}

	}

}
