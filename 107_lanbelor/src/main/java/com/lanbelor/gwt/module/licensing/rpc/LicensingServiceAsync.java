package com.lanbelor.gwt.module.licensing.rpc;

import com.google.gwt.http.client.Request;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.module.config.ModuleConfig;

/**
 * Async pair of LicensingService; GWT requires matching method names plus a trailing callback.
 */
public interface LicensingServiceAsync {

    /**
     * @return the pending request; the {@link ModuleConfig} is passed to the callback
     */
    Request loadConfig(AsyncCallback<ModuleConfig> p_asyncCaller);
}
