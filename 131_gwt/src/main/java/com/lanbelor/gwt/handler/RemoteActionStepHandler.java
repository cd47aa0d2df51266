package com.lanbelor.gwt.handler;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Carries out one step of a remote action (an action asked for by the URL) in a presenter; the
 * callback gets whether the step succeeded.
 */
public interface RemoteActionStepHandler {

	void execute(AsyncCallback<Boolean> callback);
}
