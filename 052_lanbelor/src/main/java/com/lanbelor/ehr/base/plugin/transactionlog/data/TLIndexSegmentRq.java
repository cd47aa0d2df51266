package com.lanbelor.ehr.base.plugin.transactionlog.data;

/**
 * Request with no payload beyond the inherited endpoint.
 */
public class TLIndexSegmentRq extends TLEndpointRq {

  private static final long serialVersionUID = 5272684747106770371L;

  /**
   * Uses the base request description of this class.
   */
  @Override
  public String toString() {
    // Text comes from the base request description for this concrete class.
    StringBuffer sb = toStringBaseRequest(getClass());
    return sb.toString();
  }
}
