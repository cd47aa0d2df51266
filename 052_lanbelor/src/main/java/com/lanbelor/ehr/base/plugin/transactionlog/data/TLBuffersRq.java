/*
 * Carries an STLBufferRq payload as a request that can be sent to a chosen endpoint, which it
 * inherits from TLEndpointRq.
 */
package com.lanbelor.ehr.base.plugin.transactionlog.data;

import com.lanbelor.translog.query.obj.STLBufferRq;

public class TLBuffersRq extends TLEndpointRq {

  private static final long serialVersionUID = -1836765669753102192L;

  private STLBufferRq data = null;

  public TLBuffersRq() {
  }

  public TLBuffersRq(STLBufferRq data) {
    this.data = data;

  }

  /**
   * Prints only the payload, so a null payload gives the text null.
   */
  public final String toString() {
    return "" + data;
  }

  public final STLBufferRq getData() {
    return data;
  }

  public final void setData(STLBufferRq data) {
    this.data = data;
  }
}
