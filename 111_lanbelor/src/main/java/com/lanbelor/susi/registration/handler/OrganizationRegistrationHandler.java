/*
 * Registers FHIR Organization resources by building an OrganizationRegistrationManager from the
 * configuration that the base handler has already parsed.
 */
package com.lanbelor.susi.registration.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;

import org.hl7.fhir.dstu3.model.Organization;

/**
 * The Handler for Organization Registration.
 *
 */
public class OrganizationRegistrationHandler extends EntityRegistrationHandler<Organization> {

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		manager = new OrganizationRegistrationManager(configuration);
	}
}
