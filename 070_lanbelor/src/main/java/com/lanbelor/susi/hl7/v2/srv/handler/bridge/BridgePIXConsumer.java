/*
 * Binds the generic bridge handler to PIXConsumer, which BridgeProxyServer constructs when the
 * class loads.
 */
package com.lanbelor.susi.hl7.v2.srv.handler.bridge;

import com.lanbelor.hl7.server.v2v3bridge.PIXConsumer;

public class BridgePIXConsumer extends BridgeProxyServer<PIXConsumer>
{
  @Override
  protected Class<PIXConsumer> getBridgeServerClass()
  {
    return PIXConsumer.class;
  }
}
