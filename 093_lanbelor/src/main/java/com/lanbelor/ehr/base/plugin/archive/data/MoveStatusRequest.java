/*
 * Status query for a move that adds a status flag, a called AE title, a feedback ID and a cache
 * flag to MoveScuSimpleRq. Each constructor fills a different subset of these, and the rest keep
 * their defaults.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import java.util.ArrayList;

public class MoveStatusRequest extends MoveScuSimpleRq {

	/*****************************************************************************
	 * Class fields
	 *****************************************************************************/
	private static final long serialVersionUID = 8587818228433695001L;
	
	/**
	 * Both flags default to true. Only the boolean constructor or the setters change them.
	 */
	private boolean isStatusRequesting = true;
	private String calledAET = null;
	private String fbid = null;
	private boolean isFeedbackCached = true;

	/*****************************************************************************
	 * Constructors
	 *****************************************************************************/
	public MoveStatusRequest() {
		// Gives the same result as the field default, routed through setIsStatusRequesting.
		this(true);
	}
	
	public MoveStatusRequest(boolean isStatusRequesting) {
		setIsStatusRequesting(isStatusRequesting);
	}

	/**
	 * Uses the STUDY level and leaves calledAET and fbid null.
	 */
	public MoveStatusRequest(String moveDst, ArrayList<String> uids) {
		super(moveDst, QR_LEVEL_STUDY, uids);
	}
	
	/**
	 * Leaves moveDst and qrLevel null and uids empty. A call with a literal null as the second
	 * argument matches both two-argument constructors and needs a cast to compile.
	 */
	public MoveStatusRequest(String calledAET, String fbid) {
		this.calledAET = calledAET;
		this.fbid = fbid;
	}

	/*****************************************************************************
	 * Mutators/Accessors
	 *****************************************************************************/
	@Override
	public String toString() {
		// Returns only the parent's text, showing moveDst, qrLevel and uids. None of the four
		// fields declared here appear.
		return super.toString();
	}
	
	public void setIsStatusRequesting(boolean isStatusRequesting) {
		this.isStatusRequesting = isStatusRequesting;
	}
	
	public boolean isStatusRequesting() {
		return isStatusRequesting;
	}
	
	public void setCalledAet(String calledAET) {
		this.calledAET = calledAET;
	}
	
	public String getCalledAet() {
		return calledAET;
	}
	
	public void setFeedbackID(String fbid) {
		this.fbid = fbid;
	}
	
	public String getFeedbackID() {
		return fbid;
	}
	
	public void setIsFeedbackCached(boolean isFeedbackCached) {
		this.isFeedbackCached = isFeedbackCached;
	}
	
	public boolean isFeedbackCached() {
		return isFeedbackCached;
	}
}
