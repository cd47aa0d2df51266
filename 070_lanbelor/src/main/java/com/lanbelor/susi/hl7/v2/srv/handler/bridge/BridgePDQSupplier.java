/*
 * Binds the generic bridge handler to PDQSupplier, which BridgeProxyServer constructs when the
 * class loads.
 */
package com.lanbelor.susi.hl7.v2.srv.handler.bridge;

import com.lanbelor.hl7.server.v2v3bridge.PDQSupplier;

public class BridgePDQSupplier extends BridgeProxyServer<PDQSupplier>
{
  @Override
  protected Class<PDQSupplier> getBridgeServerClass()
  {
    return PDQSupplier.class;
  }
}
