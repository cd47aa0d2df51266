/*
 * Returns a single trID string for a delegate-contact response, null until the constructor or
 * setter supplies it. toString appends it on its own line after the text from the shared response
 * base.
 */
package com.lanbelor.ehr.base.plugin.trsclient.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class TrsClientDelegateContactRsp extends EhrResponseBase {

	private static final long serialVersionUID = -1142785073908266737L;


	private String trID = null;

	// Default Constructor
	public TrsClientDelegateContactRsp() {

	}

	// Constructor
	public TrsClientDelegateContactRsp(String trID) {
		this.trID = trID;
	}

	@Override
	public String toString() {
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("trID: " + this.trID);
		sb.append("\n");
		return sb.toString();
	}

	// Getters and Setters

	public String getTrID() {
		return trID;
	}

	public void setTrID(String trID) {
		this.trID = trID;
	}


}
