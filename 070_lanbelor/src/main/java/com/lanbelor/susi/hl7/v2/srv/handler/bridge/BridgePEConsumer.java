/*
 * Binds the generic bridge handler to PEConsumer, which BridgeProxyServer constructs when the
 * class loads.
 */
package com.lanbelor.susi.hl7.v2.srv.handler.bridge;

import com.lanbelor.hl7.server.v2v3bridge.PEConsumer;

public class BridgePEConsumer extends BridgeProxyServer<PEConsumer>
{
  @Override
  protected Class<PEConsumer> getBridgeServerClass()
  {
    return PEConsumer.class;
  }
}
