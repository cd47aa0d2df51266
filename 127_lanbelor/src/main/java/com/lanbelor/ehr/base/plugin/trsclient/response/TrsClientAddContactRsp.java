/*
 * Returns the ID of a newly added contact on the shared response base. The ID is null when the
 * no-argument constructor is used. toString appends the ID and a newline to the StringBuilder that
 * the base response supplies.
 */
package com.lanbelor.ehr.base.plugin.trsclient.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class TrsClientAddContactRsp extends EhrResponseBase {

	private static final long serialVersionUID = -1142785073908266737L;


	private String contactID = null;

	// Default Constructor
	public TrsClientAddContactRsp() {

	}

	// Constructor
	public TrsClientAddContactRsp(String ContactID) {
		this.contactID = ContactID;
	}

	@Override
	public String toString() {
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("contactID: " + this.contactID);
		sb.append("\n");
		return sb.toString();
	}

	// Getters and Setters

	public String getContactID() {
		return contactID;
	}

	public void setContactID(String contactID) {
		this.contactID = contactID;
	}


}
