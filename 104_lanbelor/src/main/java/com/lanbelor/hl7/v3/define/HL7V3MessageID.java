package com.lanbelor.hl7.v3.define;

/**
 * The HL7 v3 interactions the services take, by their SOAP action.
 */
public enum HL7V3MessageID {

	/**
	 * ITI-44 Patient Identity Feed: duplicates resolved (patient merge).
	 */
	ITI44_PIX_DUPLICATE_RESOLVED("urn:hl7-org:v3:PRPA_IN201304UV02");

	private final String id;

	private HL7V3MessageID(String id) {
		this.id = id;
	}

	/**
	 * The SOAP action of the interaction.
	 */
	public String id() {
		return id;
	}
}
