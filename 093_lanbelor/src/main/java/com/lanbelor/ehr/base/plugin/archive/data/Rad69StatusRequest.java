/*
 * Status request that adds nothing to MoveStatusRequest. Each constructor forwards to the matching
 * parent constructor.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import java.util.ArrayList;

public class Rad69StatusRequest extends MoveStatusRequest {

	/*****************************************************************************
	 * Class fields
	 *****************************************************************************/
	private static final long serialVersionUID = 3710629671736915906L;

	/*****************************************************************************
	 * Constructors
	 *****************************************************************************/
	public Rad69StatusRequest() {
	}
	
	/**
	 * The no-argument constructor reaches the parent's this(true), so it gives the same flag as
	 * passing true here.
	 */
	public Rad69StatusRequest(boolean isStatusRequesting) {
		super(isStatusRequesting);
	}
	
	public Rad69StatusRequest(String moveDst, ArrayList<String> uids) {
		super(moveDst, uids);
	}
	
	/**
	 * As in the parent, a literal null second argument needs a cast to choose between this
	 * constructor and the (String, ArrayList) one.
	 */
	public Rad69StatusRequest(String calledAET, String fbid) {
		super(calledAET, fbid);
	}
}
