package com.lanbelor.fhir.client.interaction;

import ca.uhn.fhir.rest.client.api.IGenericClient;

import org.hl7.fhir.instance.model.api.IBaseBundle;

/**
 * The FHIR transaction interaction (POST of a transaction bundle to the server base).
 */
public class FhirTransactionInteraction {

	/**
	 * Answers the server's transaction-response bundle.
	 */
	public static <B extends IBaseBundle> B transactionByBundle(IGenericClient iclient, B bundle) {
		return iclient.transaction().withBundle(bundle).execute();
	}
}
