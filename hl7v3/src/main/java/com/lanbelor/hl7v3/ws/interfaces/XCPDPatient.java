package com.lanbelor.hl7v3.ws.interfaces;

/**
 * A patient found in another community by a cross-community patient discovery (XCPD), with the
 * home community id of the community that holds it.
 */
public class XCPDPatient {

	private final Patient patient;
	private final String homeCommunityID;

	public XCPDPatient(Patient patient, String homeCommunityID) {
		this.patient = patient;
		this.homeCommunityID = homeCommunityID;
	}

	public Patient getPatient() {
		return patient;
	}

	public String getHomeCommunityID() {
		return homeCommunityID;
	}
}
