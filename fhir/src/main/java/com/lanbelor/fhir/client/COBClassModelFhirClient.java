package com.lanbelor.fhir.client;

/**
 * Registers the configuration elements of the FHIR client library.
 */
public class COBClassModelFhirClient {

	static {
		FhirClient.init();
	}

	/**
	 * Does nothing itself; calling it makes sure the static initializer has run.
	 */
	public static void init() {
	}
}
