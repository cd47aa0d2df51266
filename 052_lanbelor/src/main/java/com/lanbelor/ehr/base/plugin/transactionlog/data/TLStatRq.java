/*
 * Request, sendable to a chosen endpoint, that wraps an STLStatRq and meets TLSegmentRq by passing
 * segment lists to and from that payload. Segment infos are stored only in the payload, so it must
 * be set before the segment methods are used.
 */
package com.lanbelor.ehr.base.plugin.transactionlog.data;

import com.lanbelor.translog.query.obj.STLSegmentInfo;
import com.lanbelor.translog.query.obj.STLStatRq;

import java.util.ArrayList;

public class TLStatRq extends TLEndpointRq implements TLSegmentRq {

  /**
   * Default
   */
  private static final long serialVersionUID = -1836765669753102192L;

  /**
   * Data
   */
  private STLStatRq data = null;

  /**
   * Simple ct
   */
  public TLStatRq() {
  }

  /**
   * @param data
   *          STL-STAT-Request data ctor
   */
  public TLStatRq(STLStatRq data) {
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
  public final STLStatRq getData() {
    return data;
  }

  /**
   * Access
   * 
   * @param data
   */
  public final void setData(STLStatRq data) {
    this.data = data;
  }

  /**
   * Sets seg info
   * 
   */
  @Override
  public void setSegmentInfos(ArrayList<STLSegmentInfo> segmentInfos) {
    // Requires a payload: if data is null, getData() returns null and this throws
    // NullPointerException.
    getData().setSegments(segmentInfos);
  }

  /**
   * Gets seg info
   * 
   */
  @Override
  public ArrayList<STLSegmentInfo> getSegmentInfos() {
    // Has the same precondition as the setter and returns the payload's own segment list.
    return getData().getSegments();
  }
}
