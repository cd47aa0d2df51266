package com.lanbelor.hl7v3.messages;

/**
 * The HL7 v3 interactions, by the SOAP action they are sent with.
 */
public enum HL7V3Action {

	PATIENT_INSERT("urn:hl7-org:v3:PRPA_IN201301UV02", "Patient Registry Record Added"),
	PATIENT_UPDATE("urn:hl7-org:v3:PRPA_IN201302UV02", "Patient Registry Record Revised");

	public final String soapAction;
	public final String description;

	private HL7V3Action(String soapAction, String description) {
		this.soapAction = soapAction;
		this.description = description;
	}

	/**
	 * The action sent with this SOAP action, null for none (or null).
	 */
	public static HL7V3Action forName(String soapAction) {
		for (HL7V3Action action : values()) {
			if (action.soapAction.equals(soapAction)) {
				return action;
			}
		}
		return null;
	}
}
