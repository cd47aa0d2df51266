/*
 * Response carrying an STLListIndexRsp payload, with a toString that adds the payload to the base
 * response description.
 */
package com.lanbelor.ehr.base.plugin.transactionlog.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.translog.query.obj.STLListIndexRsp;

public class TLIndexSegmentRsp extends EhrResponseBase {

  /**
   * Default
   */
  private static final long serialVersionUID = 7338865627378401L;

  /**
   * Data
   */
  private STLListIndexRsp data;

  /**
   * Simple ct
   */
  public TLIndexSegmentRsp() {
  }

  /**
   * @param data
   *          Ctor
   */
  public TLIndexSegmentRsp(STLListIndexRsp data) {
    this.data = data;
  }

  /**
   * Access
   * 
   * @return
   */
  public final STLListIndexRsp getData() {
    return data;
  }

  /**
   * Access
   * 
   * @param data
   */
  public final void setData(STLListIndexRsp data) {
    this.data = data;
  }


  @Override
  public final String toString() {
    // Starts from the base-class builder for this runtime class, then appends the labelled payload
    // and two line breaks; a null payload shows as null.
    StringBuilder sb = toStringBaseRsp(getClass());
    sb.append("STLListIndexRsp: " + data);
    sb.append("\n");
    sb.append("\n");
    
    return sb.toString();
  }
}
