/*
 * Returns one TreatmentData as the result of a last-active-contact query on the shared response
 * base. The contact stays null with the no-argument constructor. toString renders it through its
 * own toString, or as the text "null", after the base response text.
 */
package com.lanbelor.ehr.base.plugin.trsclient.response;

import com.lanbelor.ehr.base.plugin.trsclient.data.TreatmentData;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class TrsClientGetLastActiveContactRsp extends EhrResponseBase {

	private static final long serialVersionUID = -1142785073908266737L;

	private TreatmentData trContact = null;

	// Default Constructor
	public TrsClientGetLastActiveContactRsp() {

	}

	// Constructor
	public TrsClientGetLastActiveContactRsp(TreatmentData trContact) {
		this.trContact = trContact;
	}

	@Override
	public String toString() {
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("trContact: " + this.trContact);
		sb.append("\n");
		return sb.toString();
	}

	// Getters and Setters

	public TreatmentData getTRContact() {
		return trContact;
	}

	public void setTRContact(TreatmentData trContact) {
		this.trContact = trContact;
	}



}
