/*
 * Async counterpart of DashboardService, paired by name.
 */
package com.lanbelor.gwt.module.dashboard.rpc;

import com.google.gwt.http.client.Request;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.module.config.ModuleConfig;

public interface DashboardServiceAsync {

    /**
     * The result arrives via the callback, and the returned Request can cancel it.
     */
    Request loadConfig(AsyncCallback<ModuleConfig> callback);

}
