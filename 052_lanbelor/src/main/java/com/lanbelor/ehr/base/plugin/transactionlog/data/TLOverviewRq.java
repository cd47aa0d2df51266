/*
 * Request, sendable to a chosen endpoint, that wraps an STLOverviewRq and meets TLSegmentRq by
 * passing segment lists to and from that payload. Segment infos are kept only in the payload, so
 * it must be set before the segment methods are called.
 */
package com.lanbelor.ehr.base.plugin.transactionlog.data;

import com.lanbelor.translog.query.obj.STLOverviewRq;
import com.lanbelor.translog.query.obj.STLSegmentInfo;

import java.util.ArrayList;

public class TLOverviewRq extends TLEndpointRq implements TLSegmentRq {

  /**
   * Default
   */
  private static final long serialVersionUID = -1836765669753102192L;

  /**
   * Data
   */
  private STLOverviewRq data = null;

  /**
   * Simple ct
   */
  public TLOverviewRq() {
  }

  /**
   * @param data
   *          Ctor
   */
  public TLOverviewRq(STLOverviewRq data) {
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
  public final STLOverviewRq getData() {
    return data;
  }

  /**
   * Access
   * 
   * @param data
   */
  public final void setData(STLOverviewRq data) {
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
