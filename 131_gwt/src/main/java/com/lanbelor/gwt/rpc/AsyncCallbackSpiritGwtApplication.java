package com.lanbelor.gwt.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The callback of an RPC call of a Spirit GWT application that is told just before the call is sent
 * (e.g. to show that the call is running).
 *
 * @param <T> The type of the RPC result.
 */
public interface AsyncCallbackSpiritGwtApplication<T> extends AsyncCallback<T> {

	void beforeCall();
}
