/*
 * Defines the GWT RPC call that fetches a ModuleConfig from the server endpoint at the
 * module-relative path service.
 */
package com.lanbelor.gwt.module.forwardqueue.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.gwt.module.config.ModuleConfig;

@RemoteServiceRelativePath("service")
public interface ForwardQueueService extends RemoteService {
	ModuleConfig loadConfig();
}
