/*
 * Sends create, update and delete requests for Subscription resources to a FHIR server through the
 * client setup inherited from FhirConsumer. Each call gets a fresh client from createClient with
 * the given logger, runs one request and lets any failure propagate as an exception.
 */
package com.lanbelor.fhir.pix;

import ca.uhn.fhir.rest.client.api.IGenericClient;

import com.lanbelor.fhir.FhirConsumer;
import com.lanbelor.fhir.client.FhirClient;
import com.lanbelor.translog.log.msg.STL;

import java.net.URL;

import org.hl7.fhir.r4.model.IdType;
import org.hl7.fhir.r4.model.Subscription;

public class SubscriptionConsumer extends FhirConsumer {

	public SubscriptionConsumer(FhirClient fhirClient) throws Exception {
		super(fhirClient);
	}

	public SubscriptionConsumer(URL endpoint) {
		super(endpoint);
	}

	public void create(Subscription subscription, STL logger) throws Exception {
		// A null subscription is silently ignored, as is a null id in the id-based delete.
		if (subscription != null) {
			IGenericClient iclient = createClient(logger);
			iclient.create().resource(subscription).execute();
		}
	}

	public void update(Subscription subscription, STL logger) throws Exception {
		if (subscription != null) {
			IGenericClient iclient = createClient(logger);
			iclient.update().resource(subscription).execute();
		}
	}

	public void delete(Subscription subscription, STL logger) throws Exception {
		if (subscription != null) {
			IGenericClient iclient = createClient(logger);
			iclient.delete().resource(subscription).execute();
		}
	}

	public void delete(String id, STL logger) throws Exception {
		if (id != null) {
			IGenericClient iclient = createClient(logger);
			// The id is qualified with the Subscription type, so id 42 targets Subscription/42.
			iclient.delete().resourceById(new IdType("Subscription", id)).execute();
		}
	}

}
