/*
 * Asynchronous forms of the user configuration calls, each adding a callback parameter.
 */
package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface UserConfigurationServiceAsync {

	public void requestUserConfiguration(String uid, String dir, AsyncCallback<UserConfiguration> callback);

	/**
	 * Write and delete return nothing, so their Void callbacks report only success or failure.
	 */
	public void writeUserConfiguration(UserConfiguration configuration, AsyncCallback<Void> callback);

	public void deleteUserConfiguration(UserConfiguration configuration, AsyncCallback<Void> callback);
}
