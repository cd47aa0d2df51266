package com.lanbelor.fhir.creator.r4;

import org.hl7.fhir.r4.model.Organization;

/**
 * Builds a FHIR R4 {@link Organization} step by step.
 */
public class OrganizationCreator {

	private final Organization organization = new Organization();

	public Organization getResource() {
		return organization;
	}
}
