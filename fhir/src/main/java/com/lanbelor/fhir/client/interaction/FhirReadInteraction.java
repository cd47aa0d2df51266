package com.lanbelor.fhir.client.interaction;

import ca.uhn.fhir.rest.client.api.IGenericClient;

import org.hl7.fhir.instance.model.api.IBaseResource;

/**
 * The FHIR read interaction (GET [type]/[id]). A resource the server does not have ends in HAPI's
 * ResourceNotFoundException.
 */
public class FhirReadInteraction {

	public static <T extends IBaseResource> T readById(IGenericClient iclient, Class<T> type, String id) {
		return iclient.read().resource(type).withId(id).execute();
	}

	public static <T extends IBaseResource> T readById(IGenericClient iclient, Class<T> type, Long id) {
		return iclient.read().resource(type).withId(id).execute();
	}
}
