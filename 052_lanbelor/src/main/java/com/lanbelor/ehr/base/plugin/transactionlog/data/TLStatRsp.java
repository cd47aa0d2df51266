/*
 * Response wrapping one STLStatRsp payload, supplied through the constructor or setData.
 */
package com.lanbelor.ehr.base.plugin.transactionlog.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.translog.query.obj.STLStatRsp;

public class TLStatRsp extends EhrResponseBase {

  /**
   * Default
   */
  private static final long serialVersionUID = 7338865627378401L;

  /**
   * Data
   */
  private STLStatRsp data;

  /**
   * Simple ct
   */
  public TLStatRsp() {
  }

  /**
   * @param data
   *          STL-STAT-Response data Ctor
   */
  public TLStatRsp(STLStatRsp data) {
    this.data = data;
  }

  /**
   * Access
   * 
   * @return
   */
  public final STLStatRsp getData() {
    return data;
  }

  /**
   * Access
   * 
   * @param data
   */
  public final void setData(STLStatRsp data) {
    this.data = data;
  }

  /**
   * Prints only the payload; a null payload appears as the text null, because concatenation does
   * not call a method on it.
   */
  @Override
  public final String toString() {
    return "" + this.data;
  }
}
