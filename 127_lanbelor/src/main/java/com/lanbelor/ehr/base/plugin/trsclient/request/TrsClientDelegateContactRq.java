/*
 * Holds a patient ID, an organisation ID and the organisation the contact is delegated to, for a
 * request to delegate a contact. Unlike the other request classes here, the constructor writes the
 * fields directly instead of calling the setters. The no-argument constructor leaves all three
 * fields null, and toString puts each field on its own line after the base request text.
 */
package com.lanbelor.ehr.base.plugin.trsclient.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class TrsClientDelegateContactRq extends EhrRequestBase {

	private static final long serialVersionUID = -7111383123826231818L;

	private String patientID = null;
	private String organisationID = null;
	// The organisation to which the contact is delegated
	private String organisationIDToDelegateTo = null;

	// Default Constructor
	public TrsClientDelegateContactRq() {
	}

	// Constructor
	public TrsClientDelegateContactRq(String patientID, String organisationID, String organisationIDToDelegateTo) {
		this.patientID = patientID;
		this.organisationID = organisationID;
		this.organisationIDToDelegateTo = organisationIDToDelegateTo;
	}

	@Override
	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());
		// Concatenation turns an unset ID into the text "null", so the dump does not throw on
		// fields that were never filled.
		sb.append("patientID: " + this.patientID + "");
		sb.append("\n");
		sb.append("organisationID: " + this.organisationID + "");
		sb.append("\n");
		sb.append("organisationIDToDelegateTo: " + this.organisationIDToDelegateTo + "");
		return sb.toString();
	}

	// Getters and Setters

	public String getPatientID() {
		return patientID;
	}

	public void setPatientID(String patientID) {
		this.patientID = patientID;
	}

	public String getOrganisationID() {
		return organisationID;
	}

	public void setOrganisationID(String organisationID) {
		this.organisationID = organisationID;
	}

	public String getOrganisationIDToDelegateTo() {
		return organisationIDToDelegateTo;
	}

	public void setOrganisationIDToDelegateTo(String organisationIDToDelegateTo) {
		this.organisationIDToDelegateTo = organisationIDToDelegateTo;
	}



}
