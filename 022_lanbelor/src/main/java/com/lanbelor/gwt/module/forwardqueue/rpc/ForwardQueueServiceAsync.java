/*
 * Asynchronous client-side form of the config RPC: the ModuleConfig arrives in the callback, and
 * the returned Request can cancel the pending call.
 */
package com.lanbelor.gwt.module.forwardqueue.rpc;

import com.google.gwt.http.client.Request;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.module.config.ModuleConfig;

public interface ForwardQueueServiceAsync {
	Request loadConfig(AsyncCallback<ModuleConfig> callback);
}
