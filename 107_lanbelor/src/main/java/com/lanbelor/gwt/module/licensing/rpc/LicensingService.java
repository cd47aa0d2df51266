package com.lanbelor.gwt.module.licensing.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.gwt.module.config.ModuleConfig;

/**
 * Remote service that provides the licensing module configuration.
 *
 * @see        ModuleConfig
 */
@RemoteServiceRelativePath("service")
public interface LicensingService extends RemoteService {
    
    /**
     * @return the {@link ModuleConfig}
     */
    ModuleConfig loadConfig();

}
