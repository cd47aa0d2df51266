/*
 * Synchronous GWT RPC contract for loading the dashboard module configuration.
 */
package com.lanbelor.gwt.module.dashboard.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.gwt.module.config.ModuleConfig;

/**
 * Endpoint is the module base URL plus "service".
 */
@RemoteServiceRelativePath("service")
public interface DashboardService extends RemoteService {

    ModuleConfig loadConfig();

}
