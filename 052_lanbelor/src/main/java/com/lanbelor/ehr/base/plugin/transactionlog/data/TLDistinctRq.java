/*
 * Request, sendable to a chosen endpoint, that wraps an STLDistinctRq and meets TLSegmentRq by
 * passing segment lists to and from that payload. The segment infos live in the payload, not in
 * this object, so the payload must be present before any segment call.
 */
package com.lanbelor.ehr.base.plugin.transactionlog.data;

import com.lanbelor.translog.query.obj.STLDistinctRq;
import com.lanbelor.translog.query.obj.STLSegmentInfo;

import java.util.ArrayList;

public class TLDistinctRq extends TLEndpointRq implements TLSegmentRq {

  /**
   * Default
   */
  private static final long serialVersionUID = -1836765669753102192L;

  /**
   * Data
   */
  private STLDistinctRq data = null;

  /**
   * Simple ct
   */
  public TLDistinctRq() {
  }

  /**
   * @param data
   *          Ctor
   */
  public TLDistinctRq(STLDistinctRq data) {
    this.data = data;
  }

  @Override
  public final String toString() {
    return "" + this.data;
  }

  /**
   * Access
   * 
   * @return
   */
  public final STLDistinctRq getData() {
    return data;
  }

  /**
   * Access
   * 
   * @param data
   */
  public final void setData(STLDistinctRq data) {
    this.data = data;
  }

  /**
   * Sets seg info
   * 
   */
  @Override
  public void setSegmentInfos(ArrayList<STLSegmentInfo> segmentInfos) {
    // Requires data to be set first: with a null payload, getData() returns null and this call
    // throws NullPointerException.
    getData().setSegments(segmentInfos);
  }

  /**
   * Gets seg info
   * 
   */
  @Override
  public ArrayList<STLSegmentInfo> getSegmentInfos() {
    // Has the same precondition as the setter and reads the segments straight from the payload.
    return getData().getSegments();
  }
}
