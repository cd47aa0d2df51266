/*
 * Returns a list of TreatmentData for a list-contacts query. The no-argument constructor starts
 * with an empty ArrayList. The other constructor and the setter store the given list reference as
 * is, and that reference may be null.
 */
package com.lanbelor.ehr.base.plugin.trsclient.response;

import com.lanbelor.ehr.base.plugin.trsclient.data.TreatmentData;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.ArrayList;
import java.util.List;

public class TrsClientListContactsRsp extends EhrResponseBase {
	private static final long serialVersionUID = -1142785073908266737L;

	private List<TreatmentData> contacts = null;

	// Default Constructor
	public TrsClientListContactsRsp() {
		this.contacts = new ArrayList<>();
	}

	// Constructor
	public TrsClientListContactsRsp(List<TreatmentData> contacts) {
		this.contacts = contacts;
	}

	@Override
	public String toString() {
		StringBuilder sb = toStringBaseRsp(this.getClass());
		// A null list and an empty list both print as "contacts: EMPTY". Otherwise each entry
		// prints through its own toString, followed by a dashed separator line.
		if (this.contacts != null && !this.contacts.isEmpty()) {
			sb.append("contacts:");
			sb.append("\n");
			for (TreatmentData currentData : contacts) {
				sb.append(currentData);
				sb.append("\n").append("-----------").append("\n");
			}
		} else {
			sb.append("contacts: EMPTY");
			sb.append("\n");
		}
		return sb.toString();
	}

	// Getters and Setters

	public List<TreatmentData> getContacts() {
		return contacts;
	}


	public void setContacts(List<TreatmentData> contacts) {
		this.contacts = contacts;
	}

}
