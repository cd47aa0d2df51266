package com.lanbelor.ehr.base.plugin.transactionlog.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Request that can be addressed to a specific transaction log endpoint.
 */
public abstract class TLEndpointRq extends EhrRequestBase {

  /**
   * Base for requests that may name a target endpoint.
   */
  private static final long serialVersionUID = -4332782314808609432L;

  /**
   * Stays null until a caller sets it.
   */
  protected String endpoint = null;

  public void setEndpoint(String endpoint) {
    this.endpoint = endpoint;
  }

  public String getEndpoint() {
    return this.endpoint;
  }
}
