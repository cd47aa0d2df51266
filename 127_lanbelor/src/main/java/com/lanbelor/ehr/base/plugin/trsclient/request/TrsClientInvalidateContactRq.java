/*
 * Wraps a single treatment ID for a request to invalidate a contact, built either empty or from
 * that ID through its setter. toString appends the ID after the text from the shared request base.
 */
package com.lanbelor.ehr.base.plugin.trsclient.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class TrsClientInvalidateContactRq extends EhrRequestBase {
	private static final long serialVersionUID = -7111383123826231818L;

	private String treatmentID = null;

	// Default Constructor
	public TrsClientInvalidateContactRq() {
	}

	// Constructor
	public TrsClientInvalidateContactRq(String treatmentID) {
		setTreatmentID(treatmentID);
	}

	@Override
	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("treatmentID: " + this.treatmentID + "");
		return sb.toString();
	}

	// Getters and Setters

	public String getTreatmentID() {
		return treatmentID;
	}

	public void setTreatmentID(String treatmentID) {
		this.treatmentID = treatmentID;
	}



}
