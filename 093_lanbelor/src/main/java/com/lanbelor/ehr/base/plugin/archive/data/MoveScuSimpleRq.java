/*
 * Base request for moves, holding a destination, a query/retrieve level and a list of UIDs, plus
 * three level constants. The move and status request types in this package extend it, and their
 * toString output includes this class's text.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.ArrayList;

public class MoveScuSimpleRq extends EhrRequestBase {

	/*****************************************************************************
	 * Class fields
	 *****************************************************************************/
	private static final long serialVersionUID = 8756777483007498517L;

	/**
	 * The constant names are used as they stand. The level value is the string stored in qrLevel,
	 * for example "STUDY" from MoveScuRq's study constructor.
	 */
	public static final String QR_LEVEL_IAMGE = "IMAGE";
	public static final String QR_LEVEL_STUDY = "STUDY";
	public static final String QR_LEVEL_SERIES = "SERIES";

	private String moveDst;
	private String qrLevel = null;
	/**
	 * Starts as an empty list. Only the three-argument constructor and setUids replace it, and
	 * either may set it to null.
	 */
	private ArrayList<String> uids = new ArrayList<String>();
	
	/*****************************************************************************
	 * Constructors
	 *****************************************************************************/
	public MoveScuSimpleRq() {
	}

	/**
	 * Does not check that qrLevel is one of the constants, so any string or null is stored.
	 */
	public MoveScuSimpleRq(String moveDst, String qrLevel, ArrayList<String> uids) {
		this.moveDst = moveDst;
		this.qrLevel = qrLevel;
		this.uids = uids;
	}
	
	/**
	 * Keeps the empty uids list from the field initializer.
	 */
	public MoveScuSimpleRq(String moveDst, String qrLevel) {
		this.moveDst = moveDst;
		this.qrLevel = qrLevel;
	}

	/*****************************************************************************
	 * Mutators/Accessors
	 *****************************************************************************/
	public String getMoveDst() {
		return moveDst;
	}

	public void setMoveDst(String moveDst) {
		this.moveDst = moveDst;
	}

	public String getQrLevel() {
		return qrLevel;
	}

	public void setQrLevel(String qrLevel) {
		this.qrLevel = qrLevel;
	}
	
	/**
	 * Returns the stored list itself, so adding UIDs to the result changes this request.
	 */
	public ArrayList<String> getUids() {
		return uids;
	}
	
	public void setUids(ArrayList<String> uids) {
		this.uids = uids;
	}

	@Override
	public String toString() {
		// A null list prints as "uids :null", and an empty one prints as "uids :[]".
		StringBuffer sb = toStringBaseRequest(getClass());
		sb.append("\n-- MoveScuSimpleRq RequestData --\n");
		sb.append("moveDst :" + moveDst + "\n");
		sb.append("qrLevel :" + qrLevel + "\n");
		sb.append("uids :" + uids + "\n");
		return sb.toString();
	}
}
