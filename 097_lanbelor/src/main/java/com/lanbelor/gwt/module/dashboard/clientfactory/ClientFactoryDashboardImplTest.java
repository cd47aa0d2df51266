/*
 * Test variant of the dashboard client factory that replaces the generated RPC proxy with an
 * in-memory stub, so loadConfig answers without a server.
 */
package com.lanbelor.gwt.module.dashboard.clientfactory;

import com.google.gwt.http.client.Request;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.module.config.ModuleConfig;
import com.lanbelor.gwt.module.dashboard.rpc.DashboardServiceAsync;

public class ClientFactoryDashboardImplTest extends ClientFactoryDashboardImpl {

    public DashboardServiceAsync getRpcService() {
        if (rpcService == null) {
            rpcService = new DashboardServiceAsync() {
                @Override
                public Request loadConfig(AsyncCallback<ModuleConfig> callback) {
                    // Succeeds synchronously with a new ModuleConfig and returns null instead of a
                    // Request handle; rpcService is static, so a service created earlier by
                    // another factory is kept.
                    callback.onSuccess(new ModuleConfig());
                    return null;
                };
            };
        }
        return rpcService;
    }

}
