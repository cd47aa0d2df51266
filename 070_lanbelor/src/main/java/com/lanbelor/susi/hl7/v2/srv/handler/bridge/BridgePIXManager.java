/*
 * Binds the generic bridge handler to PIXManager, which BridgeProxyServer constructs when the
 * class loads.
 */
package com.lanbelor.susi.hl7.v2.srv.handler.bridge;

import com.lanbelor.hl7.server.v2v3bridge.PIXManager;

public class BridgePIXManager extends BridgeProxyServer<PIXManager>
{
  @Override
  protected Class<PIXManager> getBridgeServerClass()
  {
    return PIXManager.class;
  }
}
