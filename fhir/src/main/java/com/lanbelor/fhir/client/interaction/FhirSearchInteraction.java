package com.lanbelor.fhir.client.interaction;

import ca.uhn.fhir.model.api.Include;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.gclient.ICriterion;
import ca.uhn.fhir.rest.gclient.IQuery;

import java.util.List;

import org.hl7.fhir.instance.model.api.IBaseBundle;
import org.hl7.fhir.instance.model.api.IBaseResource;

/**
 * The FHIR search interaction (GET [type]?...): all criteria must match; the includes and reverse
 * includes bring the referenced and referencing resources into the result bundle.
 */
public class FhirSearchInteraction {

	@SuppressWarnings({"rawtypes", "unchecked"})
	public static <B extends IBaseBundle> B searchForResoures(IGenericClient iclient, Class<? extends IBaseResource> type, List<ICriterion> criteria,
			List<Include> includes, List<Include> revIncludes, Class<B> bundleType) {
		IQuery query = iclient.search().forResource(type);
		for (ICriterion criterion : criteria) {
			query = (IQuery) query.and(criterion);
		}
		for (Include include : includes) {
			query = (IQuery) query.include(include);
		}
		for (Include include : revIncludes) {
			query = (IQuery) query.revInclude(include);
		}
		return (B) query.returnBundle(bundleType).execute();
	}
}
