package com.lanbelor.gwt.login.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;

public interface AuthenticationServiceAsync {

	public void autoLogin(AsyncCallback<SpiritUserResponse> callback);

	public void logout(AsyncCallback<SpiritUserResponse> callback);
}
