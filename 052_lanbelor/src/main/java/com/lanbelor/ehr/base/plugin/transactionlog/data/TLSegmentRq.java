package com.lanbelor.ehr.base.plugin.transactionlog.data;

import com.lanbelor.translog.query.obj.STLSegmentInfo;

import java.util.ArrayList;

/**
 * Rqs following this interface are allowed to hold a list of segment information, namely
 * {@link ArrayList} {@link STLSegmentInfo}.
 */
public interface TLSegmentRq {

  /**
   * Set the segment information
   * 
   * @param segmentInfos
   */
  void setSegmentInfos(ArrayList<STLSegmentInfo> segmentInfos);

  /**
   * Get the segment information
   * 
   * @return
   */
  ArrayList<STLSegmentInfo> getSegmentInfos();
}
